package com.tn.rxindexapp.domain.model.template

import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.dosing.Regimen
import kotlinx.serialization.Serializable

/**
 * A medicine line inside a template, stored by name + structured dose.
 *
 * The dose line is *not* stored as text — it is a [Regimen]. The instruction line is
 * rendered from it when needed (`Regimen.instructionLine`).
 *
 * [name] is the displayed brand/name and is always present. [medicineId] is null for a
 * custom (free-text) entry, or links to the database medicine.
 */
@Serializable
data class TemplateMedicine(
    val name: String,
    val genericName: String? = null,
    val strength: String? = null,
    val form: String? = null,
    val medicineId: String? = null,
    val regimen: Regimen? = null,
    val notes: String? = null,
) {
    /** "name strength" (just the name when no strength is stored or the name already contains it). */
    val displayName: String
        get() {
            // Trimmed first, so a whitespace-only strength counts as absent and never adds a
            // trailing space.
            val s = strength?.trim().orEmpty()
            // Case-insensitive substring check: name "Napa 500mg" with strength "500MG" stays
            // "Napa 500mg"; name "Napa" with strength "500mg" becomes "Napa 500mg".
            return if (s.isEmpty() || name.contains(s, ignoreCase = true)) name else "$name $s"
        }

    /**
     * The rendered dose instruction line.
     * Returns an empty string when no regimen is set. The caller chooses [bengali].
     */
    fun doseLine(bengali: Boolean = false): String = regimen?.instructionLine(bengali).orEmpty()

    /** Converts this template medicine into a prescription item. */
    fun toPrescriptionItem(): PrescriptionItem = if (medicineId.isNullOrBlank()) {
        // A blank id is treated like null, so a DatabaseMedicine is never built with an empty id.
        PrescriptionItem.CustomMedicine(
            name = name, genericName = genericName, strength = strength,
            form = form, regimen = regimen, notes = notes,
        )
    } else {
        // The isNullOrBlank check smart-casts medicineId to non-null here.
        PrescriptionItem.DatabaseMedicine(
            medicineId = medicineId, name = name, genericName = genericName,
            strength = strength, form = form, regimen = regimen, notes = notes,
        )
    }
}

/** Captures a prescription medicine into a template medicine. */
fun PrescriptionItem.toTemplateMedicine(): TemplateMedicine = TemplateMedicine(
    name = name,
    genericName = genericName,
    strength = strength,
    form = form,
    medicineId = (this as? PrescriptionItem.DatabaseMedicine)?.medicineId?.takeIf { it.isNotBlank() },
    regimen = regimen,
    notes = notes,
)
