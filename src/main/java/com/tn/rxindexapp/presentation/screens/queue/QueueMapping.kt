package com.tn.rxindexapp.presentation.screens.queue

import com.tn.rxindexapp.data.remote.api.response.QueueEntryDto
import com.tn.rxindexapp.data.remote.api.response.QueueVitalsDto
import kotlin.math.roundToInt
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlin.time.toDuration
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

private const val STATUS_CANCELLED = "CANCELLED"
private const val STATUS_SKIPPED = "SKIPPED"

// Clinic local time is UTC+6 (Dhaka).
private val DHAKA_OFFSET: Duration = 6.toDuration(DurationUnit.HOURS)

/** Map server queue rows to UI patients, dropping cancelled rows and rows without an id. */
fun List<QueueEntryDto>.toPatients(): List<QueuePatient> = this
    .filterNot { it.status?.uppercase() == STATUS_CANCELLED }
    .filter { it.id.isNotBlank() }
    .map { it.toPatient() }

@OptIn(ExperimentalTime::class)
fun QueueEntryDto.toPatient(): QueuePatient {
    val arrived = parseInstant(checkedInAt)
    val called = parseInstant(calledAt)
    val made = parseInstant(createdAt)
    // Pre-booked: the visit day is later than the day the ticket was created.
    val visitDay = visitDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
    val bookedDay = made?.dhakaDate()
    // Both dates must be known. A ticket created on its own visit day counts as a walk-in, not
    // pre-booked.
    val preBooked = visitDay != null && bookedDay != null && bookedDay < visitDay
    // Only a ticket for today (or with no visit date) is on today's live board.
    val liveBoard = isBoardToday(visitDay)
    return QueuePatient(
        id = id,
        token = token ?: 0,
        name = name.ifBlank { "Patient" },
        age = age ?: 0,
        ageUnit = normalizeAgeUnit(ageUnit),
        sex = sex?.uppercase() ?: "",
        phone = phone ?: "",
        vitals = vitals.toPatientVitals(),
        complaints = complaints(),
        status = toQueueStatus(status),
        urgent = urgent,
        skipped = status?.uppercase() == STATUS_SKIPPED,
        waitMin = waitMinutes(arrived, called, liveBoard),
        sentAgo = when {
            // Check-in time takes priority over ticket creation time for the label.
            arrived != null && liveBoard -> relativeTime(arrived)
            // Not on today's board: show the check-in clock time.
            arrived != null -> clockTime(arrived)
            // Pre-booked: label with the day it was booked.
            preBooked && bookedDay != null -> queueDayLabel(bookedDay)
            // With neither check-in nor creation time the label is empty.
            made == null -> ""
            liveBoard -> relativeTime(made)
            else -> clockTime(made)
        },
        arrived = arrived != null,
        preBooked = preBooked,
        returning = false,
        visitType = visitType ?: "",
        history = emptyList(),
    )
}

/** Normalise the server's age unit to "mo" or "yr"; anything month-like becomes "mo". */
private fun normalizeAgeUnit(wire: String?): String = when (wire?.trim()?.uppercase()) {
    "MONTHS", "MO", "MONTH" -> "mo"
    else -> "yr"
}

/**
 * "cough, fever;;\n" yields ["cough", "fever"]. Empty pieces between separators are dropped.
 */
private fun QueueEntryDto.complaints(): List<String> =
    (notes ?: "").split('\n', ',', ';').map { it.trim() }.filter { it.isNotEmpty() }

/**
 * Null or unrecognised statuses fall back to Waiting.
 */
private fun toQueueStatus(status: String?): QueueStatus = when (status?.uppercase()) {
    "SERVING" -> QueueStatus.Active
    "COMPLETED" -> QueueStatus.Seen
    else -> QueueStatus.Waiting
}

/** Server vitals → UI patient vitals; temperature is converted from °C to °F. */
private fun QueueVitalsDto?.toPatientVitals(): PatientVitals {
    if (this == null) return PatientVitals()
    return PatientVitals(
        bp = bp?.takeIf { it.isNotBlank() },
        weightKg = weightKg?.roundToInt(),
        heightCm = heightCm?.roundToInt(),
        tempF = temperatureC?.let { roundTo1(it * 9.0 / 5.0 + 32.0) },
        pulse = pulse,
        spo2 = spo2,
        chest = chest?.takeIf { it.isNotBlank() },
    )
}

/** Round to 1 decimal. */
private fun roundTo1(value: Double): Double = (value * 10).roundToInt() / 10.0

/**
 * Zero or negative millis are treated as unset.
 */
@OptIn(ExperimentalTime::class)
private fun parseInstant(epochMillis: Long?): Instant? =
    if (epochMillis == null || epochMillis <= 0) null
    else runCatching { Instant.fromEpochMilliseconds(epochMillis) }.getOrNull()

/** Minutes from check-in to the now-serving call; counting up live if still waiting on today's board. */
@OptIn(ExperimentalTime::class)
private fun waitMinutes(arrived: Instant?, called: Instant?, liveBoard: Boolean): Int {
    if (arrived == null) return 0
    // Once called, the wait freezes at the call time. An uncalled patient off today's board shows
    // 0 rather than a growing count. For example, check-in at 10:00 and a call at 10:25 give 25.
    val end = called ?: if (liveBoard) Clock.System.now() else return 0
    return (end - arrived).inWholeMinutes.coerceAtLeast(0).toInt()
}

/** Render an instant relative to now ("just now", "3 min ago", "2 hr ago"). */
@OptIn(ExperimentalTime::class)
private fun relativeTime(at: Instant?): String {
    if (at == null) return ""
    // Coerced to 0 so a timestamp ahead of the device clock reads "just now". 60–119 minutes read
    // "1 hr ago", and 125 reads "2 hr ago".
    val mins = (Clock.System.now() - at).inWholeMinutes.coerceAtLeast(0).toInt()
    return when {
        mins == 0 -> "just now"
        mins == 1 -> "1 min ago"
        mins < 60 -> "$mins min ago"
        mins < 120 -> "1 hr ago"
        else -> "${mins / 60} hr ago"
    }
}

/** Helper for screens: board order (waiting → serving → skipped → seen), then by token. */
@OptIn(ExperimentalTime::class)
fun List<QueuePatient>.inBoardOrder(): List<QueuePatient> =
    sortedWith(compareBy({ it.boardRank() }, { it.token }))

/**
 * SKIPPED rows map to Waiting in toQueueStatus, so the skipped check must come before the fallback
 * or they would rank with waiting patients.
 */
private fun QueuePatient.boardRank(): Int = when {
    status == QueueStatus.Seen -> 3
    status == QueueStatus.Active -> 1
    skipped -> 2
    else -> 0
}

/** Today's date in clinic time as "yyyy-MM-dd". */
@OptIn(ExperimentalTime::class)
fun queueToday(): String = Clock.System.now().dhakaDate().let {
    "${it.year}-${(it.month.ordinal + 1).pad2()}-${it.day.pad2()}"
}

/**
 * 7 becomes "07"; two or more digits are unchanged.
 */
private fun Int.pad2(): String = toString().padStart(2, '0')

/**
 * Adding a fixed +6 h and reading as UTC gives the clinic date without a zone lookup, so 20:30 UTC
 * becomes 02:30 the next day.
 */
@OptIn(ExperimentalTime::class)
private fun Instant.dhakaDate(): LocalDate =
    (this + DHAKA_OFFSET).toLocalDateTime(TimeZone.UTC).date

@OptIn(ExperimentalTime::class)
private fun isBoardToday(visitDay: LocalDate?): Boolean =
    visitDay == null || visitDay == Clock.System.now().dhakaDate()

/** Clinic-time clock label such as "3:29 am". */
@OptIn(ExperimentalTime::class)
private fun clockTime(at: Instant): String {
    val t = (at + DHAKA_OFFSET).toLocalDateTime(TimeZone.UTC)
    // Hour 0 shows as 12 am and hour 12 as 12 pm. 15:05 renders as "3:05 pm".
    val hour12 = if (t.hour % 12 == 0) 12 else t.hour % 12
    return "$hour12:${t.minute.toString().padStart(2, '0')} ${if (t.hour < 12) "am" else "pm"}"
}
