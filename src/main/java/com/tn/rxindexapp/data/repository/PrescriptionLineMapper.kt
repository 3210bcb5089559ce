package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.remote.api.response.PrescriptionLineDto
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.dosing.DoseTiming
import com.tn.rxindexapp.domain.model.dosing.Frequency
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.domain.model.dosing.TreatmentDuration

/**
 * Bridges the [PrescriptionItem] draft and the server `prescription_lines` row shape.
 *
 * When writing, `duration` is taken from the LAST phase and `duration_days` from the whole
 * course.
 *
 * Reading is deliberately conservative — the incoming dose/duration are arbitrary prescriber
 * text, so the draft drops what it can't represent rather than guess.
 */
object PrescriptionLineMapper {

    fun toLine(item: PrescriptionItem): PrescriptionLineDto {
        val regimen = item.regimen
        // The draft's catalogue medicine id is sent as the line's brand UUID.
        val medicineId = (item as? PrescriptionItem.DatabaseMedicine)?.medicineId?.takeIf { it.isNotBlank() }
        return PrescriptionLineDto(
            brandUuid = medicineId,
            medicineRequestId = (item as? PrescriptionItem.CustomMedicine)?.medicineRequestId?.takeIf { it.isNotBlank() },
            // Strength is folded into the display name, e.g. "Ecosprin" + "75mg" → "Ecosprin 75mg".
            name = displayName(item),
            dose = regimen?.dosePhrase(),
            timing = regimen?.timingText(),
            duration = regimen?.lastPhase()?.durationText(),
            durationDays = regimen?.totalDurationDays(),
            note = item.notes?.takeIf { it.isNotBlank() },
        )
    }

    fun toItem(line: PrescriptionLineDto): PrescriptionItem {
        val regimen = toRegimen(line)
        // A missing name becomes an empty string rather than null.
        val name = line.name?.trim().orEmpty()
        // A blank UUID counts as absent, so such a line reads back as a CustomMedicine.
        return if (!line.brandUuid.isNullOrBlank()) {
            PrescriptionItem.DatabaseMedicine(
                name = name,
                medicineId = line.brandUuid,
                regimen = regimen,
                notes = line.note?.takeIf { it.isNotBlank() },
            )
        } else {
            PrescriptionItem.CustomMedicine(
                name = name,
                regimen = regimen,
                notes = line.note?.takeIf { it.isNotBlank() },
                medicineRequestId = line.medicineRequestId?.takeIf { it.isNotBlank() },
            )
        }
    }

    /**
     * Combines `name` + `strength` into the single identifier stored on a `prescription_lines`
     * row. No-op when the strength is blank, and avoids the `"Calpol 500mg 500mg"` duplicate
     * that shows up when a catalogue row pre-baked the strength into its brand name.
     */
    private fun displayName(item: PrescriptionItem): String {
        val base = item.name
        val strength = item.strength?.trim().orEmpty()
        return when {
            strength.isEmpty() -> base
            // Case-insensitive containment, so "Calpol 500MG" with strength "500mg" stays "Calpol
            // 500MG".
            base.contains(strength, ignoreCase = true) -> base
            else -> "$base $strength"
        }
    }

    // ── Reading: server line → draft (arbitrary prescriber text, so drop what can't map) ──

    private fun toRegimen(line: PrescriptionLineDto): Regimen? {
        val dose = line.dose?.trim()?.takeIf { it.isNotBlank() }
        // A dose that isn't a three-slot grid is kept verbatim as Custom, so nothing the
        // prescriber typed is lost.
        val frequency = dose?.let { parseGrid(it) ?: Frequency.Custom(it) }
        val timingText = line.timing?.trim()?.takeIf { it.isNotBlank() }
        val timing = DoseTiming.fromChip(timingText)
        // `timing` on the line is free text; carry anything the chip set can't name into the
        // timing detail so it survives a round trip instead of vanishing.
        val timingOther = timingText?.takeIf { timing == null }
        val duration = parseDuration(line.duration, line.durationDays)

        // With nothing recognised at all, the draft gets no regimen rather than an empty one.
        if (frequency == null && timing == null && timingOther == null && duration == null) return null
        return Regimen(
            frequency = frequency,
            timing = timing,
            customTiming = timingOther,
            duration = duration,
        )
    }

    /**
     * "1+0+1" → a [Frequency.MorningNoonNight]; each `+`-separated slot is parsed as a quantity.
     * Null when the text isn't three quantities.
     */
    private fun parseGrid(dose: String): Frequency.MorningNoonNight? {
        val parts = dose.split('+').map { it.trim() }
        if (parts.size != 3) return null
        // The `return null` leaves parseGrid itself, so one unreadable slot rejects the whole
        // grid, e.g. "1+x+1".
        val counts = parts.map { parseQuantity(it) ?: return null }
        return Frequency.MorningNoonNight(counts[0], counts[1], counts[2])
    }

    /** A number of units: "1" → 1, "1.5" → 1.5, "1½" → 1.5, "½" → 0.5. Null on a word. */
    private fun parseQuantity(raw: String): Double? {
        if (raw.isEmpty()) return null
        if (raw.endsWith("½")) {
            val whole = raw.dropLast(1)
            // "1½" → 1.0 + 0.5 = 1.5; "½" → 0.0 + 0.5; "a½" → null.
            return (if (whole.isEmpty()) 0.0 else whole.toDoubleOrNull() ?: return null) + 0.5
        }
        return raw.toDoubleOrNull()
    }

    /**
     * Anchored and case-insensitive; singular or plural unit after at least one whitespace: "2
     * weeks", "1 Month". "2weeks" doesn't match.
     */
    private val durationText = Regex("^(\\d+)\\s+(day|week|month)s?$", RegexOption.IGNORE_CASE)

    private fun parseDuration(text: String?, days: Int?): TreatmentDuration? {
        val t = text?.trim()?.lowercase()
        // Keywords are compared trimmed and lowercased, so "Continue" matches too.
        when (t) {
            "continue" -> return TreatmentDuration.Continue
            "as advised" -> return TreatmentDuration.AsAdvised
        }
        if (text != null) {
            durationText.matchEntire(text.trim())?.let { m ->
                val value = m.groupValues[1].toIntOrNull() ?: return@let
                val unit = when (m.groupValues[2].lowercase()) {
                    "day" -> TreatmentDuration.Unit.DAYS
                    "week" -> TreatmentDuration.Unit.WEEKS
                    else -> TreatmentDuration.Unit.MONTHS
                }
                // Returns from parseDuration, not just from the let.
                return TreatmentDuration.For(value, unit)
            }
        }
        // No parsable phrase: fall back to the positive day count, expressed in days.
        if (days != null && days > 0) return TreatmentDuration.For(days, TreatmentDuration.Unit.DAYS)
        // A null, zero or negative day count with no parsable phrase yields no duration.
        return null
    }
}
