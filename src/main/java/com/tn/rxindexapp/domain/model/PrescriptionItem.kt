package com.tn.rxindexapp.domain.model

import com.tn.rxindexapp.domain.model.dosing.Regimen
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed class representing an item in a prescription.
 * Can be either a medicine from the database or a custom medicine not in the database.
 */
@Serializable
sealed class PrescriptionItem {
    /**
     * Defaults to a random UUID, and data class equality includes it, so two otherwise identical
     * items are not equal.
     */
    abstract val id: String
    abstract val name: String
    abstract val genericName: String?
    abstract val strength: String?
    abstract val form: String?
    abstract val regimen: Regimen?
    abstract val notes: String?

    /**
     * Whether this item is a custom medicine (not from database).
     */
    abstract val isCustom: Boolean

    /**
     * A medicine selected from the database.
     */
    @Serializable
    @SerialName("DatabaseMedicine")
    data class DatabaseMedicine(
        override val id: String = UUID.randomUUID().toString(),
        val medicineId: String,
        override val name: String,
        override val genericName: String? = null,
        val manufacturer: String? = null,
        override val strength: String? = null,
        override val form: String? = null,
        override val regimen: Regimen? = null,
        override val notes: String? = null
    ) : PrescriptionItem() {
        /**
         * A getter with no backing field, so it is not serialized; the SerialName discriminator
         * records the subtype.
         */
        override val isCustom: Boolean
            get() = false
    }

    /**
     * A custom medicine not in the database.
     * Can optionally be submitted as a medicine request.
     */
    @Serializable
    @SerialName("CustomMedicine")
    data class CustomMedicine(
        override val id: String = UUID.randomUUID().toString(),
        override val name: String,
        override val genericName: String? = null,
        override val strength: String? = null,
        override val form: String? = null,
        override val regimen: Regimen? = null,
        override val notes: String? = null,
        /** Request ID if this medicine was submitted as a request */
        val medicineRequestId: String? = null
    ) : PrescriptionItem() {
        override val isCustom: Boolean
            get() = true
    }

    /**
     * Creates a new item with updated dosing.
     */
    fun withDosing(regimen: Regimen?, notes: String?): PrescriptionItem {
        // Sealed classes have no copy(), so each subclass is copied on its own. The id is kept,
        // and a null argument clears that field.
        return when (this) {
            is DatabaseMedicine -> copy(regimen = regimen, notes = notes)
            is CustomMedicine -> copy(regimen = regimen, notes = notes)
        }
    }

    /**
     * Validates that this item has minimum required fields.
     */
    fun validate(): Map<String, String> {
        val errors = mutableMapOf<String, String>()
        // isBlank also rejects whitespace-only names such as "  ".
        if (name.isBlank()) {
            errors["name"] = "Medicine name is required"
        }
        // An empty map means valid; keys are field names.
        return errors
    }

    /**
     * Creates a copy of this item with a new ID.
     */
    fun withNewId(): PrescriptionItem {
        // Only the id changes; everything else is kept, including medicineRequestId. Every call
        // gives a fresh random UUID.
        return when (this) {
            is DatabaseMedicine -> copy(id = UUID.randomUUID().toString())
            is CustomMedicine -> copy(id = UUID.randomUUID().toString())
        }
    }
}

/**
 * Converts a structured-catalogue [Medicine] into a prescription item. The
 * catalogue fields are copied into the item.
 */
fun Medicine.toPrescriptionItem(
    regimen: Regimen? = null,
    notes: String? = null,
): PrescriptionItem.DatabaseMedicine = PrescriptionItem.DatabaseMedicine(
    medicineId = id,
    name = name,
    genericName = genericName,
    manufacturer = manufacturer,
    strength = strength,
    form = form,
    regimen = regimen,
    notes = notes,
)

/**
 * Reverse conversion built from the item's own fields — no DB lookup.
 * A blank catalogue id falls back to the item's id.
 */
fun PrescriptionItem.toCatalogueMedicine(): Medicine = Medicine(
    id           = (this as? PrescriptionItem.DatabaseMedicine)?.medicineId?.takeIf { it.isNotBlank() } ?: id,
    name         = name,
    genericName  = genericName,
    manufacturer = (this as? PrescriptionItem.DatabaseMedicine)?.manufacturer,
    form         = form,
    strength     = strength,
)
