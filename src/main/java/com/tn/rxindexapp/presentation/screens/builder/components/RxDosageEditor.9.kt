package com.tn.rxindexapp.presentation.screens.builder.components

import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.dosing.DosageUnit
import com.tn.rxindexapp.domain.model.dosing.DoseAmount
import com.tn.rxindexapp.domain.model.dosing.DoseTiming
import com.tn.rxindexapp.domain.model.dosing.Frequency
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.domain.model.dosing.TreatmentDuration
import com.tn.rxindexapp.presentation.screens.builder.defaultUnitForForm
import kotlin.comparisons.maxOf
import kotlin.math.abs
import kotlin.math.round

/** Round to two decimals (ties to even). */
private fun roundStep(v: Double): Double = round(v * 100) / 100

/** Next value on the dose ladder (half steps for halfable units), wrapping to 0; unknown values jump to the second step. */
private fun nextGridDose(current: Double, unit: DosageUnit): Double {
    val ladder = if (unit.isHalfable()) listOf(0.0, 0.5, 1.0, 1.5, 2.0) else listOf(0.0, 1.0, 2.0, 3.0)
    // The 0.001 tolerance matches stored doubles to ladder steps. With a halfable unit, 1.5 moves
    // to 2.0, 2.0 wraps to 0.0, and an off-ladder 0.7 jumps to 0.5.
    val idx = ladder.indexOfFirst { abs(it - current) < 0.001 }
    return if (idx < 0) ladder[1] else ladder[(idx + 1) % ladder.size]
}

private fun freqModeLabel(mode: FreqMode): String = when (mode) {
    FreqMode.GRID -> "Morning · Noon · Night"
    FreqMode.TIMES -> "Times / day"
    FreqMode.HOURS -> "Every N hrs"
    FreqMode.PRN -> "SOS / Stat"
    FreqMode.CUSTOM -> "Custom"
}

// ── Draft ↔ Regimen seeding ──────────────────────────────────────────────

private fun seedDraft(item: PrescriptionItem): DoseDraft {
    val base = baseDraft(item)
    val r = item.regimen ?: return base
    return seededFrom(base, r)
}

private fun baseDraft(item: PrescriptionItem): DoseDraft {
    val unit = defaultUnitForForm(item.form)
    return DoseDraft(
        qty = 1.0,
        unit = unit,
        customMode = false,
        customDose = "",
        freq = if (unit.isGridFriendly()) FreqMode.GRID else FreqMode.TIMES,
        grid = listOf(1.0, 0.0, 1.0),
        times = 2,
        hours = 8,
        stat = false,
        customText = "",
        timing = if (unit.isGridFriendly()) DoseTiming.AFTER_MEAL else null,
        timingCustomMode = false,
        customTiming = "",
        durMode = DurMode.FOR,
        durValue = 7,
        durUnit = TreatmentDuration.Unit.DAYS,
        notes = item.notes.orEmpty(),
    )
}

private fun seededFrom(base: DoseDraft, r: Regimen): DoseDraft {
    var d = base
    r.amount?.let { d = d.copy(qty = it.quantity, unit = it.unit) }
    // A custom dose keeps qty in the draft, but toRegimen then writes no amount.
    r.customDose?.takeIf { it.isNotBlank() }?.let { d = d.copy(customMode = true, customDose = it) }
    r.frequency?.let { f ->
        d = when (f) {
            is Frequency.MorningNoonNight -> d.copy(
                freq = FreqMode.GRID,
                grid = listOf(f.morning, f.noon, f.night),
                // Without an explicit amount, qty falls back to the largest grid dose (at least 1).
                qty = r.amount?.quantity ?: maxOf(f.morning, f.noon, f.night, 1.0)
            )
            is Frequency.TimesPerDay -> d.copy(freq = FreqMode.TIMES, times = f.times)
            is Frequency.EveryNHours -> d.copy(freq = FreqMode.HOURS, hours = f.hours)
            Frequency.AsNeeded -> d.copy(freq = FreqMode.PRN, stat = false)
            Frequency.Stat -> d.copy(freq = FreqMode.PRN, stat = true)
            is Frequency.Custom -> d.copy(freq = FreqMode.CUSTOM, customText = f.text)
        }
    }
    r.timing?.let { d = d.copy(timing = it) }
    // Custom timing likewise makes toRegimen drop the structured timing.
    r.customTiming?.takeIf { it.isNotBlank() }?.let { d = d.copy(timingCustomMode = true, customTiming = it) }
    r.duration?.let { d = when (val du = it) {
        is TreatmentDuration.For -> d.copy(durMode = DurMode.FOR, durValue = du.value, durUnit = du.unit)
        TreatmentDuration.Continue -> d.copy(durMode = DurMode.CONTINUE)
        TreatmentDuration.AsAdvised -> d.copy(durMode = DurMode.ADVISED)
    } }
    // The follow-on step is seeded from the item defaults rather than from this step, so this
    // step's frequency and duration do not carry over.
    r.then?.let { d = d.copy(then = seededFrom(base.copy(then = null), it)) }
    return d
}

private fun DoseDraft.toRegimen(): Regimen {
    val freq = when (freq) {
        FreqMode.GRID -> {
            // Missing grid slots count as zero.
            val m = grid.getOrElse(0) { 0.0 }
            val n = grid.getOrElse(1) { 0.0 }
            val ni = grid.getOrElse(2) { 0.0 }
            // An all-zero grid yields no frequency rather than a zero-dose grid.
            if (m <= 0 && n <= 0 && ni <= 0) null else Frequency.MorningNoonNight(m, n, ni)
        }
        FreqMode.TIMES -> Frequency.TimesPerDay(times)
        FreqMode.HOURS -> Frequency.EveryNHours(hours)
        FreqMode.PRN -> if (stat) Frequency.Stat else Frequency.AsNeeded
        // Blank custom text yields no frequency.
        FreqMode.CUSTOM -> customText.trim().takeIf { it.isNotBlank() }?.let { Frequency.Custom(it) }
    }
    val duration = when (durMode) {
        // A fixed duration is at least 1, so 0 days becomes 1 day.
        DurMode.FOR -> TreatmentDuration.For(durValue.coerceAtLeast(1), durUnit)
        DurMode.CONTINUE -> TreatmentDuration.Continue
        DurMode.ADVISED -> TreatmentDuration.AsAdvised
    }
    return Regimen(
        amount = if (customMode) null else DoseAmount(qty, unit),
        frequency = freq,
        timing = if (timingCustomMode) null else timing,
        duration = duration,
        customDose = customDose.trim().takeIf { customMode && it.isNotEmpty() },
        customTiming = customTiming.trim().takeIf { timingCustomMode && it.isNotEmpty() },
        then = then?.takeIf { durMode == DurMode.FOR }?.let {
            // The follow-on step reuses this step's amount and timing, so only its frequency and
            // duration come from its own draft. Setting then to null caps the chain at two steps.
            it.copy(
                qty = qty,
                unit = unit,
                customMode = customMode,
                customDose = customDose,
                timing = timing,
                timingCustomMode = timingCustomMode,
                customTiming = customTiming,
                then = null,
            ).toRegimen()
        },
    )
}
