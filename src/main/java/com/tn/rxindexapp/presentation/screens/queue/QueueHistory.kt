package com.tn.rxindexapp.presentation.screens.queue

import com.tn.rxindexapp.domain.model.Prescription
import com.tn.rxindexapp.domain.model.search.patientKey
import java.util.Calendar

/** Most-recent past prescriptions kept per patient. */
private const val MAX_HISTORY = 6

/** Short month names for the "2 Jul 2025" label of an older visit.
 *  Index-aligned to [Calendar.MONTH] (0 = Jan). */
private val MONTHS = listOf(
    "Jan", "Feb", "Mar", "Apr", "May", "Jun",
    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
)

/** Fill in [QueuePatient.history] from the full prescription history.
 *
 *  Matched on [patientKey] (the same normalized name the search screen uses), newest first,
 *  capped at [MAX_HISTORY].
 *
 *  Applied to the *whole* queue rather than one item so the prescriptions are grouped once and
 *  patients keep their queue order. A patient with no history is returned untouched. */
fun List<QueuePatient>.withHistory(prescriptions: List<Prescription>): List<QueuePatient> {
    if (isEmpty()) return this

    // Group once, not once per row.
    val byPatient = prescriptions
        .filter { it.patient.fullName.isNotBlank() }
        .groupBy { patientKey(it.patient.fullName) }
    // With no named prescriptions, the same list instance is returned and nothing is copied.
    if (byPatient.isEmpty()) return this

    return map { item ->
        val past = byPatient[patientKey(item.name)]
            .orEmpty()
            .sortedByDescending { it.createdAt }
            .take(MAX_HISTORY)
            .map { it.toPastPrescription() }
        // Only rows with history are copied and marked returning; the rest keep their existing
        // values.
        if (past.isEmpty()) item else item.copy(returning = true, history = past)
    }
}

private fun Prescription.toPastPrescription() = PastPrescription(
    id = id,
    serial = serial.orEmpty(),
    date = visitDateLabel(createdAt),
    dx = diagnosisLabel(this),
    drugs = medicines.mapNotNull { it.name.trim().takeIf(String::isNotBlank) },
    gender = patient.gender,
)

/** What the visit was for: the diagnosis if recorded, else the chief complaints, else the first
 *  non-blank line of the clinical notes. A prescription with none of these still gets a label,
 *  hence the fallback. */
private fun diagnosisLabel(prescription: Prescription): String {
    // Blank entries are dropped before the empty check, so a list of only blanks falls through to
    // the next source.
    prescription.clinical.dx.filter(String::isNotBlank)
        .takeIf { it.isNotEmpty() }?.let { return it.joinToString(" · ") }
    prescription.clinical.cc.filter(String::isNotBlank)
        .takeIf { it.isNotEmpty() }?.let { return it.joinToString(" · ") }
    prescription.clinicalNotes.lineSequence().map(String::trim).firstOrNull(String::isNotBlank)
        ?.let { return it }
    return "No diagnosis recorded"
}

/** "5 Jun" for this year's visits, "2 Jul 2025" before that; "Today" / "Yesterday" for the
 *  last two days of the current year. */
private fun visitDateLabel(timestamp: Long): String {
    // A zero or negative timestamp gets an empty label rather than an epoch date.
    if (timestamp <= 0L) return ""
    // Both calendars use the device's default time zone, so day boundaries follow it.
    val then = Calendar.getInstance().apply { timeInMillis = timestamp }
    val now = Calendar.getInstance()

    // Compare by year and day-of-year rather than elapsed time.
    val sameYear = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
    // Day-of-year only compares within one year, so a 31 Dec visit viewed on 1 Jan gets the full
    // label, not "Yesterday". A later timestamp this year gives a negative difference and falls
    // through to the plain day-and-month label.
    if (sameYear) {
        when (now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR)) {
            0 -> return "Today"
            1 -> return "Yesterday"
        }
    }

    val day = then.get(Calendar.DAY_OF_MONTH)
    val month = MONTHS[then.get(Calendar.MONTH)]
    return if (sameYear) "$day $month" else "$day $month ${then.get(Calendar.YEAR)}"
}
