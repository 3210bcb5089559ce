/*
 * Converts domain Prescription objects into the saved screen's list-card and patient-record UI
 * models. Both mappers format the creation timestamp with the same date helper and replace a blank
 * patient name with a placeholder. Each builds a "#RX-" short id from the digits in the
 * prescription id. The card model also gets severity tags derived from the medicine count.
 */
package com.tn.rxindexapp.presentation.screens.saved.mapper

import com.tn.rxindexapp.domain.model.Prescription
import com.tn.rxindexapp.presentation.screens.saved.model.PatientRecordUi
import com.tn.rxindexapp.presentation.screens.saved.model.PrescriptionTag
import com.tn.rxindexapp.presentation.screens.saved.model.SavedPrescriptionUi

import kotlin.time.Clock
import kotlin.time.Instant

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

private val monthShort = listOf(
    "Jan",
    "Feb",
    "Mar",
    "Apr",
    "May",
    "Jun",
    "Jul",
    "Aug",
    "Sep",
    "Oct",
    "Nov",
    "Dec"
)
/**
 * Medicine count at or above which buildTags adds Critical instead of Stable.
 */
private const val CRITICAL_THRESHOLD = 3

/**
 * Reads epochMillis in the device's current time zone, so the shown day can differ between zones;
 * month ordinal indexes monthShort directly because January has ordinal 0.
 */
private fun formatMonthDayYear(epochMillis: Long): String {
    val ldt = Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(TimeZone.currentSystemDefault())
    return "${monthShort[ldt.month.ordinal]} ${ldt.day.toString().padStart(2, '0')}, ${ldt.year}"
}

private fun currentYearString(): String {
    return Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).year.toString()
}

fun Prescription.toSavedPrescriptionUi(): SavedPrescriptionUi {
    val drugs = medicines.joinToString(", ") { it.name }
    return SavedPrescriptionUi(
        prescriptionId = id,
        patientName = patient.fullName.ifBlank { "Unnamed Patient" },
        shortId = id.toShortRxId(),
        dateLabel = formatMonthDayYear(createdAt),
        tags = buildTags(),
        drugsSummary = drugs.ifBlank { "No medicines added" },
    )
}

fun Prescription.toPatientRecordUi(): PatientRecordUi {
    return PatientRecordUi(
        prescriptionId = id,
        patientName = patient.fullName.ifBlank { "Unnamed Patient" },
        initials = patient.fullName.toInitials(),
        shortId = id.toShortRxIdLong(),
        recordDate = formatMonthDayYear(createdAt),
    )
}

/**
 * Allopathic is always first; 0 medicines adds nothing, 1–2 add Stable, 3 or more add Critical.
 */
private fun Prescription.buildTags(): MutableList<PrescriptionTag> {
    val tags = mutableListOf(PrescriptionTag("Allopathic", PrescriptionTag.Style.NEUTRAL))
    if (medicines.size >= CRITICAL_THRESHOLD) {
        tags += PrescriptionTag("Critical", PrescriptionTag.Style.CRITICAL)
    } else if (medicines.isNotEmpty()) {
        tags += PrescriptionTag("Stable", PrescriptionTag.Style.STABLE)
    }
    return tags
}

private fun String.toShortRxId(): String {
    // Keeps the last four digits, left-padded: "ab12345" gives "#RX-2345", an id without digits
    // gives "#RX-0000".
    val digits = filter { it.isDigit() }.takeLast(4).padStart(4, '0')
    return "#RX-$digits"
}

private fun String.toShortRxIdLong(): String {
    val digits = filter { it.isDigit() }.takeLast(3).padStart(3, '0')
    // The year is taken from the clock at call time, not from createdAt.
    return "#RX-${currentYearString()}-$digits"
}

/**
 * Uses the first letter of up to two whitespace-separated words, so "  jane  doe smith" gives
 * "JD".
 */
private fun String.toInitials(): String {
    if (isBlank()) return "?"
    return trim()
        .split(Regex("\\s+"))
        .filter { it.isNotBlank() }
        .take(2)
        .joinToString("") { it.first().uppercase() }
}
