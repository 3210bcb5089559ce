/*
 * Holds a serializable snapshot of a prescription in the legacy shape and turns it into a current
 * Prescription; missing medicines, notes or timestamps decode as an empty list, an empty string or
 * 0.
 */
package com.tn.rxindexapp.data.repository.legacy

import com.tn.rxindexapp.domain.model.Patient
import com.tn.rxindexapp.domain.model.Prescription
import kotlinx.serialization.Serializable

/** Legacy prescription snapshot; mapped onto a current [Prescription]. */
@Serializable
data class LegacyPrescription(
    val id: String,
    val patient: Patient,
    val medicines: List<LegacyMedicine> = emptyList(),
    val clinicalNotes: String = "",
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
) {
    /**
     * Copies every field across unchanged except medicines, where each LegacyMedicine becomes an
     * item through toItem, in the same order.
     */
    fun toPrescription(): Prescription = Prescription(
        id = id,
        patient = patient,
        medicines = medicines.map { it.toItem() },
        clinicalNotes = clinicalNotes,
        createdAt = createdAt,
        updatedAt = updatedAt,
    )
}
