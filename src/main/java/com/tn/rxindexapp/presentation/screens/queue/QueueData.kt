package com.tn.rxindexapp.presentation.screens.queue

import kotlin.time.Clock
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Follow-up is stored as "FOLLOWUP" with no underscore. normalizeVisitType strips non-letters, so
 * "FOLLOW_UP" and "Follow Up" both map to it.
 */
const val AGE_UNIT_YEARS = "YEARS"
const val AGE_UNIT_MONTHS = "MONTHS"
const val VISIT_TYPE_NEW = "NEW"
const val VISIT_TYPE_FOLLOW_UP = "FOLLOWUP"
const val VISIT_TYPE_REPORT = "REPORT"

/**
 * The canonical visit enum ([VISIT_TYPE_NEW] / [VISIT_TYPE_FOLLOW_UP] /
 * [VISIT_TYPE_REPORT]) for any representation of a visit type — wire format
 * ("FOLLOWUP", "FOLLOW_UP", "REPORT") or the patient form's display labels
 * ("Follow Up", "Report"). Case-insensitive; returns null when [raw] isn't
 * recognized, for callers that fall back (e.g. a returning/new default)
 * instead of writing the unknown string through.
 */
fun normalizeVisitType(raw: String?): String? =
    when (raw.orEmpty().uppercase().filter { it.isLetter() }) {
        "NEW" -> VISIT_TYPE_NEW
        "FOLLOWUP" -> VISIT_TYPE_FOLLOW_UP
        "REPORT" -> VISIT_TYPE_REPORT
        else -> null
    }

/** Prefill the register-patient form from an existing queue/patient row. */
fun QueuePatient.toDraft(): QueueEntryDraft = QueueEntryDraft(
    name = name,
    phone = phone,
    age = if (age > 0) age.toString() else "",
    ageUnit = if (ageUnit.startsWith("mo", ignoreCase = true)) {
        // Any unit starting with "mo" in any case, such as "months" or "Mo", becomes MONTHS. Blank
        // or anything else falls back to YEARS.
        AGE_UNIT_MONTHS
    } else {
        AGE_UNIT_YEARS
    },
    sex = when (sexKind(sex)) {
        SexKind.Male -> "male"
        SexKind.Female -> "female"
        // An unrecognised sex becomes an empty string, so the form starts with nothing selected.
        SexKind.Unknown -> ""
    },
    visitType = normalizeVisitType(visitType) ?: if (returning) VISIT_TYPE_FOLLOW_UP else VISIT_TYPE_NEW,
    urgent = urgent,
    notes = "",
)

/**
 * Zero or negative waits give an empty label. For example, 45 gives "45m", 120 gives "2h" and 90
 * gives "1h 30m".
 */
fun waitLabel(minutes: Int): String = when {
    minutes <= 0 -> ""
    minutes < 60 -> "${minutes}m"
    minutes % 60 == 0 -> "${minutes / 60}h"
    else -> "${minutes / 60}h ${minutes % 60}m"
}

/**
 * Live wait time, else a booking hint, else an em dash. When the wait hasn't
 * started (not arrived) and the visit is pre-booked it shows the booking time;
 * when there's none entirely (walk-in, just added) it's an em dash.
 */
val QueuePatient.waitText: String
    get() = when {
        // A live wait takes priority. An arrived patient with no wait yet shows blank rather than
        // the booking hint.
        waitMin > 0 -> waitLabel(waitMin)
        arrived -> ""
        preBooked && sentAgo.isNotBlank() -> "Booked $sentAgo"
        else -> "—"
    }

/** Check-in / booking / added note shown beside the wait, e.g. "checked in 1h ago". */
val QueuePatient.checkInNote: String
    get() = when {
        sentAgo.isBlank() -> ""
        arrived -> "checked in $sentAgo"
        preBooked -> "booked $sentAgo"
        else -> "added $sentAgo"
    }

/**
 * "Synced N min ago" from an epoch-millis sync timestamp and a `now` epoch-millis,
 * or "Not synced yet" when the queue hasn't been pulled.
 */
fun syncedLabel(at: Long?, now: Long): String {
    // A zero or negative timestamp is treated as never synced.
    if (at == null || at <= 0) return "Not synced yet"
    // A sync time later than `now` is clamped to 0 minutes instead of going negative.
    val mins = ((now - at) / 60_000L).coerceAtLeast(0L)
    return when {
        // Under one minute returns an empty string, so no label is shown.
        mins < 1 -> ""
        mins == 1L -> "Synced 1 min ago"
        mins < 60L -> "Synced $mins min ago"
        // Minutes 60 to 119 all read "1 hr". Above that, whole hours are truncated, so 150 gives
        // "2 hr" and 3000 gives "2 d".
        mins < 120L -> "Synced 1 hr ago"
        mins < 1440L -> "Synced ${mins / 60} hr ago"
        else -> "Synced ${mins / 1440} d ago"
    }
}

/**
 * Title-case label for a queue row's sex — "Male" / "Female". Handles the
 * English codes, the Bangla values (e.g. "পুরুষ"), and long forms; treats "N/A"
 * as unknown. Returns null when there's nothing meaningful to show.
 */
val QueuePatient.sexLabel: String?
    get() = when (sexKind(sex)) {
        SexKind.Male -> "Male"
        SexKind.Female -> "Female"
        SexKind.Unknown -> null
    }

/** Categorised sex so callers can branch on the actual value, not the display label. */
internal enum class SexKind { Male, Female, Unknown }

private val MALE = setOf("M", "MALE")
private val FEMALE = setOf("F", "FEMALE")
private val MALE_BN = setOf("পুরুষ")
private val FEMALE_BN = setOf("মহিলা", "নারী")

/** Classifies the raw `sex` string into a [SexKind] — the single source of truth for sex parsing. */
internal fun sexKind(raw: String): SexKind {
    // English codes are compared upper-cased. The Bangla sets are matched exactly after trimming.
    // "N/A" or any other value is Unknown.
    val v = raw.trim()
    if (v.isEmpty()) return SexKind.Unknown
    return when {
        v.uppercase() in MALE || v in MALE_BN -> SexKind.Male
        v.uppercase() in FEMALE || v in FEMALE_BN -> SexKind.Female
        else -> SexKind.Unknown
    }
}

/** Age followed by its unit — null when age is missing/zero. */
val QueuePatient.ageLabel: String?
    get() = if (age > 0) "$age $ageUnit" else null

/** "New" / "Returning" / "Follow-up" / "Report" — the visit kind shown on the badge & card. */
val QueuePatient.visitLabel: String
    get() = when (normalizeVisitType(visitType)) {
        // An unrecognised visit type falls back to the returning flag, matching toDraft.
        VISIT_TYPE_FOLLOW_UP -> "Follow-up"
        VISIT_TYPE_REPORT -> "Report"
        else -> if (returning) "Returning" else "New"
    }

/** One-line demographic summary for a queue row, e.g. "34 YEARS · Male · Returning". */
fun QueuePatient.identityLine(includeVisitState: Boolean): String =
    listOfNotNull(ageLabel, sexLabel, if (includeVisitState) visitLabel else null).joinToString(" · ")

/**
 * Level for a vital reading; anything other than `Normal` counts as flagged.
 * The grade is carried by the label too ("Normal" / "High" / "Elevated" /
 * "Borderline" / "Fever").
 */
internal enum class VitalLevel { Normal, Watch, High, Low }

/** A single vital's clinical assessment — a highlight-chip label and a one-word severity noun. */
internal data class VitalAssessment(
    val level: VitalLevel,
    /** Severity word — doubles as the chip's mini-label and the inline "High"/"Low" tag. */
    val shortLabel: String,
    /** Chip text describing the grade or reference range (e.g. "Within range"). */
    val text: String,
)

/** Systolic/diastolic assessment; null when the reading is missing or not "sys/dia". */
internal fun assessBp(bp: String?): VitalAssessment? {
    if (bp.isNullOrBlank()) return null
    /**
     * Parts that aren't integers are dropped before indexing. The first two numeric parts become
     * sys and dia, and any further ones are ignored.
     */
    val parts = bp.split("/").mapNotNull { it.trim().toIntOrNull() }
    if (parts.size < 2) return null
    val sys = parts[0]
    val dia = parts[1]
    /**
     * The branch order matters. A high reading wins over a low one, so 145/55 is High. Either
     * number alone can trigger a grade.
     */
    return when {
        sys >= 140 || dia >= 90 -> VitalAssessment(VitalLevel.High, "High", "Stage 2 range")
        sys >= 130 || dia >= 85 -> VitalAssessment(VitalLevel.Watch, "Elevated", "Above target")
        sys < 90 || dia < 60 -> VitalAssessment(VitalLevel.Low, "Low", "Below range")
        else -> VitalAssessment(VitalLevel.Normal, "Normal", "Within range")
    }
}

/** Body temperature in °F; null when no reading is recorded. */
internal fun assessTemp(t: Double?): VitalAssessment? = when {
    t == null -> null
    // Thresholds are tested from the top down, so 99.5 up to just below 100.4 is Watch.
    t >= 100.4 -> VitalAssessment(VitalLevel.High, "Fever", "≥ 100.4°F")
    t >= 99.5 -> VitalAssessment(VitalLevel.Watch, "Raised", "Mildly raised")
    t < 97.0 -> VitalAssessment(VitalLevel.Low, "Low", "Below range")
    else -> VitalAssessment(VitalLevel.Normal, "Normal", "97–99°F")
}

internal fun assessPulse(p: Int?): VitalAssessment? = when {
    p == null -> null
    // Pulse is never graded above Watch in either direction.
    p > 100 -> VitalAssessment(VitalLevel.Watch, "Fast", "Tachycardia")
    p < 60 -> VitalAssessment(VitalLevel.Watch, "Slow", "Bradycardia")
    else -> VitalAssessment(VitalLevel.Normal, "Normal", "60–100 bpm")
}

internal fun assessSpo2(v: Int?): VitalAssessment? = when {
    v == null -> null
    // The level expresses severity, not direction. Below 94% is graded High even though its label
    // reads "Low".
    v < 94 -> VitalAssessment(VitalLevel.High, "Low", "Below 94%")
    v < 95 -> VitalAssessment(VitalLevel.Watch, "Borderline", "94–95%")
    else -> VitalAssessment(VitalLevel.Normal, "Normal", "≥ 95%")
}

/** True when at least one vital reading has been recorded for this patient. */
val QueuePatient.hasVitals: Boolean
    get() = vitals.bp != null || vitals.weightKg != null || vitals.heightCm != null ||
        vitals.tempF != null || vitals.pulse != null || vitals.spo2 != null ||
        !vitals.chest.isNullOrBlank()

/** True when any of the graded fields (BP / temperature / pulse / SpO₂) is recorded. */
internal val QueuePatient.hasAssessableVitals: Boolean
    get() = vitals.bp != null || vitals.tempF != null || vitals.pulse != null || vitals.spo2 != null

/** The flagged (non-normal) vitals, in BP → Temp → SpO₂ → Pulse order. */
internal fun QueuePatient.flaggedVitals(): List<VitalAssessment> = listOf(
    assessBp(vitals.bp),
    assessTemp(vitals.tempF),
    assessSpo2(vitals.spo2),
    assessPulse(vitals.pulse),
).filterNotNull().filter { it.level != VitalLevel.Normal }

/**
 * The current clinic session derived from the device clock, e.g. session
 * "Morning chamber" with date "Mon, 5 Jan". The date is always today.
 */
fun currentQueueSession(chamber: String = ""): QueueSession {
    val tz = TimeZone.currentSystemDefault()
    val now = Clock.System.now().toLocalDateTime(tz)
    // Hours 0 to 4 fall through to "Evening chamber".
    val session = when (now.hour) {
        in 5..11 -> "Morning chamber"
        in 12..16 -> "Afternoon chamber"
        else -> "Evening chamber"
    }
    val dow = when (now.dayOfWeek) {
        DayOfWeek.MONDAY -> "Mon"
        DayOfWeek.TUESDAY -> "Tue"
        DayOfWeek.WEDNESDAY -> "Wed"
        DayOfWeek.THURSDAY -> "Thu"
        DayOfWeek.FRIDAY -> "Fri"
        DayOfWeek.SATURDAY -> "Sat"
        else -> "Sun"
    }
    val mon = listOf(
        "Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
    )[now.month.ordinal]
    // The day is not zero-padded, for example "Mon, 5 Jan".
    return QueueSession(session = session, date = "$dow, ${now.day} $mon", chamber = chamber)
}
