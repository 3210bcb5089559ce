package com.tn.rxindexapp.data.repository.legacy

import com.tn.rxindexapp.domain.model.Dosage
import com.tn.rxindexapp.domain.model.Duration
import com.tn.rxindexapp.domain.model.MedicineTiming
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.dosing.DosageUnit
import com.tn.rxindexapp.domain.model.dosing.DoseAmount
import com.tn.rxindexapp.domain.model.dosing.DoseTiming
import com.tn.rxindexapp.domain.model.dosing.Frequency
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.domain.model.dosing.TreatmentDuration
import kotlinx.serialization.Serializable

/**
 * One medicine entry in the legacy format, kept so old data can still be parsed
 * and converted to the current [PrescriptionItem] model.
 */
@Serializable
data class LegacyMedicine(
    val id: String,
    val name: String,
    val genericName: String? = null,
    val manufacturer: String? = null,
    val dosage: Dosage? = null,
    val timing: MedicineTiming? = null,
    val duration: Duration? = null,
    val notes: String? = null,
    /** Free-text dosage form; picks the dose unit and is kept as the presentation. */
    val form: String? = null,
) {
    /**
     * Converts to a [PrescriptionItem.DatabaseMedicine]. Text that doesn't fit the
     * [Regimen] is carried into the notes line, and the regimen is left out when empty.
     */
    fun toItem(): PrescriptionItem.DatabaseMedicine {
        // Existing notes come first, and carried text is joined with " · ". For example, notes
        // "With water" plus custom timing "after tea" gives "With water · after tea".
        val carried = StringBuilder(notes?.trim().orEmpty())
        fun carry(text: String) {
            if (carried.isNotBlank()) carried.append(" · ")
            carried.append(text)
        }

        val unit = unitForForm(form)
        var frequency: Frequency? = null
        var amount: DoseAmount? = null
        when (val d = dosage) {
            is Dosage.Pattern -> {
                frequency = Frequency.MorningNoonNight(d.morning.toDouble(), d.afternoon.toDouble(), d.night.toDouble())
                // Only a pattern gets an amount: one unit of the form's unit per dose. Text dosage
                // leaves the amount null.
                amount = DoseAmount(1.0, unit)
            }
            is Dosage.Text -> {
                // Free text is kept as a custom frequency.
                frequency = Frequency.Custom(d.description)
            }
            null -> Unit
        }

        var doseTiming: DoseTiming? = null
        when (val t = timing) {
            MedicineTiming.AfterMeal -> doseTiming = DoseTiming.AFTER_MEAL
            MedicineTiming.BeforeMeal -> doseTiming = DoseTiming.BEFORE_MEAL
            MedicineTiming.AtNight -> doseTiming = DoseTiming.BEDTIME
            is MedicineTiming.Custom -> carry(t.description)
            null -> Unit
        }

        var treatmentDuration: TreatmentDuration? = null
        when (val du = duration) {
            is Duration.Days -> treatmentDuration = TreatmentDuration.For(du.count, TreatmentDuration.Unit.DAYS)
            is Duration.Months -> treatmentDuration = TreatmentDuration.For(du.count, TreatmentDuration.Unit.MONTHS)
            // As-needed only fills the frequency when the dosage gave none, so a pattern or text
            // frequency wins. No treatment duration is set in either case.
            Duration.AsNeeded -> if (frequency == null) frequency = Frequency.AsNeeded
            is Duration.Custom ->
                if (du.description.equals("Ongoing", true) || du.description.equals("Continue", true)) {
                    treatmentDuration = TreatmentDuration.Continue
                } else {
                    treatmentDuration = TreatmentDuration.AsAdvised
                    carry(du.description) // a length we can't count: as advised, the words kept
                }
            null -> Unit
        }

        // No regimen if nothing could be filled in.
        val regimen = Regimen(amount, frequency, doseTiming, treatmentDuration).takeUnless { it.isEmpty }

        return PrescriptionItem.DatabaseMedicine(
            id = id,
            medicineId = "",
            name = name,
            genericName = genericName,
            manufacturer = manufacturer,
            form = form,
            regimen = regimen,
            notes = carried.toString().ifBlank { null }
        )
    }

    /**
     * Checks run in this order and the first match wins, so a form containing both "cap" and
     * "drop" becomes CAPSULE. A null, blank or unrecognised form falls back to TABLET. For
     * example, "Susp." matches "susp" and gives TEASPOON.
     */
    private fun unitForForm(form: String?): DosageUnit = when {
        form == null -> DosageUnit.TABLET
        form.lowercase().contains("cap") -> DosageUnit.CAPSULE
        form.lowercase().contains("syr") || form.lowercase().contains("syp") || form.lowercase().contains("susp") -> DosageUnit.TEASPOON
        form.lowercase().contains("drop") -> DosageUnit.DROP
        form.lowercase().contains("inhal") || form.lowercase().contains("puff") -> DosageUnit.PUFF
        form.lowercase().contains("sachet") -> DosageUnit.SACHET
        form.lowercase().contains("supp") -> DosageUnit.SUPPOSITORY
        else -> DosageUnit.TABLET
    }
}
