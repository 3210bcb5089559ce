package com.tn.rxindexapp.domain.model

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Complete prescription entity
 * 
 * Represents a full prescription with patient information, medicines, and clinical details.
 * 
 * @property id Unique prescription identifier
 * @property serial Optional prescription serial number
 * @property chamberId Medical chamber/clinic identifier
 * @property patient Patient information
 * @property medicines List of prescribed medicines with dosage details
 * @property clinical Clinical assessment and history
 * @property clinicalNotes Free-text clinical notes
 * @property createdAt Creation timestamp
 * @property updatedAt Last modification timestamp
 */
@Serializable
data class Prescription(
    val id: String = UUID.randomUUID().toString(),
    val serial: String? = null,
    val chamberId: String? = null,
    val patient: Patient,
    val medicines: List<PrescriptionItem> = emptyList(),
    val clinical: Clinical = Clinical(),
    val clinicalNotes: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
) {
    /**
     * Validates the entire prescription
     * 
     * @return Map of field names to error messages (empty if valid)
     */
    fun validate(): Map<String, String> {
        val errors = mutableMapOf<String, String>()
        
        // Validate patient
        errors.putAll(patient.validate())
        
        // Validate each medicine
        medicines.forEachIndexed { index, medicine ->
            val medicineErrors = medicine.validate()
            // Prefixing with the zero-based index keeps errors of different medicines apart; a
            // field error of the third medicine lands under medicine_2_<field>.
            medicineErrors.forEach { (field, message) ->
                errors["medicine_${index}_$field"] = message
            }
        }
        
        // Validate clinical notes length
        if (clinicalNotes.length > MAX_CLINICAL_NOTES_LENGTH) {
            // The limit is inclusive: 500 characters pass, 501 fail.
            errors["clinicalNotes"] = "Clinical notes must not exceed $MAX_CLINICAL_NOTES_LENGTH characters"
        }
        
        return errors
    }
    
    /**
     * Checks if prescription is complete
     * 
     * @return true if the patient is complete and at least one medicine is present
     */
    fun isComplete(): Boolean {
        // Validation errors are not checked here, so a complete prescription may still fail
        // validate(); an empty medicine list is never complete.
        return patient.isComplete() && medicines.isNotEmpty()
    }
    
    /**
     * Creates a copy with updated timestamp
     */
    fun withUpdatedTimestamp(): Prescription {
        // Only updatedAt changes; id and createdAt are kept, and the caller must use the returned
        // copy.
        return copy(updatedAt = System.currentTimeMillis())
    }
    
    companion object {
        const val MAX_CLINICAL_NOTES_LENGTH = 500
    }
}
