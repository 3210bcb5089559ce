package com.tn.rxindexapp.presentation.screens.queue

import com.tn.rxindexapp.domain.model.AgeUnit
import com.tn.rxindexapp.domain.model.Gender
import com.tn.rxindexapp.domain.model.Patient
import com.tn.rxindexapp.domain.model.Vitals
import com.tn.rxindexapp.presentation.screens.builder.VisitSeed

private const val QUEUE_NAME_PLACEHOLDER = "Patient"

/**
 * Map this queue ticket onto the builder's [VisitSeed].
 */
fun QueuePatient.toVisitSeed(): VisitSeed {
    // Zero or negative age becomes null. Any unit other than "mo", including empty, means years.
    val patient = Patient(
        fullName = if (name != QUEUE_NAME_PLACEHOLDER) name else "",          // placeholder name → start the chart blank
        age = age.takeIf { it > 0 },
        gender = sexToGender(),
        weightKg = vitals.weightKg?.toString(),
        ageUnit = if (ageUnit == "mo") AgeUnit.MONTHS else AgeUnit.YEARS,
    )
    val vitals = Vitals(
        bp = vitals.bp.orEmpty(),
        pulse = vitals.pulse?.toString().orEmpty(),
        temp = vitals.tempF?.let { trimTemp(it) }.orEmpty(),
        spo2 = vitals.spo2?.toString().orEmpty(),
    )
    // Complaints are trimmed and blank ones dropped.
    return VisitSeed(queueId = id, patient = patient, vitals = vitals, cc = complaints.map { it.trim() }.filter { it.isNotEmpty() },
        oe = oeLines(), vitalsFrom = vitalsProvenance())
}

private fun QueuePatient.sexToGender(): Gender = when (sexKind(sex)) {
    SexKind.Male -> Gender.MALE
    SexKind.Female -> Gender.FEMALE
    // Unknown sex falls back to the first past prescription recording male or female, else
    // NOT_SPECIFIED.
    SexKind.Unknown -> history.firstOrNull { it.gender == Gender.MALE || it.gender == Gender.FEMALE }?.gender ?: Gender.NOT_SPECIFIED
}

/** "Chest — <recorded>" plain-text line for the O/E grid, or empty when nothing was recorded. */
private fun QueuePatient.oeLines(): List<String> {
    val chest = vitals.chest?.trim()?.takeIf { it.isNotEmpty() } ?: return emptyList()
    return listOf("Chest — $chest")
}

/** "Front desk · <sentAgo>" — provenance for the pre-recorded vitals, or empty when nothing was recorded. */
private fun QueuePatient.vitalsProvenance(): String {
    // Chest is left out because it goes to the O/E grid, so chest alone gives no provenance.
    val anyRecorded = vitals.bp != null || vitals.pulse != null || vitals.tempF != null || vitals.spo2 != null
    if (!anyRecorded) return ""
    val recorder = "Front desk"
    val checkedIn = if (arrived) sentAgo else ""
    // Blanks are dropped, so a patient not yet arrived yields just "Front desk".
    return listOf(recorder, checkedIn).filter { it.isNotBlank() }.joinToString(" · ")
}

/** Drop a trailing ".0" from whole-number temperatures. */
private fun trimTemp(f: Double): String =
    if (f % 1.0 == 0.0) f.toInt().toString() else f.toString()
