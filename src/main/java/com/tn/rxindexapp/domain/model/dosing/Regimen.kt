package com.tn.rxindexapp.domain.model.dosing

import kotlinx.serialization.Serializable
import kotlin.math.abs

/**
 * A coded dosing regimen. Every field is optional; the regimen renders itself into an
 * instruction line in English or Bengali.
 */
@Serializable
data class Regimen(
    val amount: DoseAmount? = null,
    /** Null = not specified. */
    val frequency: Frequency? = null,
    val timing: DoseTiming? = null,
    val duration: TreatmentDuration? = null,
    /** Free-text dose; takes the place of the rendered [amount]. */
    val customDose: String? = null,
    /** Free-text timing; wins over [timing] when not blank. */
    val customTiming: String? = null,
    /**
     * An optional *next* phase of the treatment ("…, then …"), chained by recursion so a
     * multi-phase plan is a linked list of phases.
     */
    val then: Regimen? = null,
) {
    /** A regimen with nothing set, including every following phase. */
    val isEmpty: Boolean
        get() = amount == null && frequency == null && timing == null && duration == null &&
            customDose.isNullOrBlank() && customTiming.isNullOrBlank() && (then == null || then.isEmpty)

    /** Every phase of the plan, this one first, following the `then` links in order. */
    fun phases(): List<Regimen> =
        generateSequence(this) { it.then }.toList()

    /** The final (tail) phase. Equals `this` when there is no `then`. */
    fun lastPhase(): Regimen = phases().last()

    /**
     * The rendered instruction. Own [instructionParts] first; if there's a next phase, its
     * instruction is rendered recursively and joined with ", then "/", তারপর ". A next phase's
     * timing, custom timing or custom dose that merely repeats this phase's is left out of the
     * rendered text.
     */
    fun instructionLine(bengali: Boolean = false): String {
        val own = instructionParts(bengali).joinToString(" · ")
        val next = then ?: return own
        var follower = next
        // An equal preset timing, including both being null, is dropped from the next phase so it
        // is not repeated after ", then ".
        if (follower.timing == this.timing) follower = follower.copy(timing = null)
        // The blank check keeps an unset custom timing on this phase from stripping anything off
        // the next phase.
        if (!this.customTiming.isNullOrBlank() && follower.customTiming == this.customTiming) {
            follower = follower.copy(customTiming = null)
        }
        if (!this.customDose.isNullOrBlank() && follower.customDose == this.customDose) {
            follower = follower.copy(customDose = null)
        }
        // If the next phase renders nothing once its repeats are stripped, return this phase alone
        // so no trailing ", then " appears.
        val rendered = follower.instructionLine(bengali).takeIf { it.isNotBlank() } ?: return own
        // A blank own part means the next phase's text stands alone, without a leading joiner.
        return if (own.isBlank()) rendered else "$own${thenJoiner(bengali)}$rendered"
    }

    /** The instruction segments of this phase, in display order — [doseParts], timing, duration. */
    fun instructionParts(bengali: Boolean = false): List<String> = buildList {
        addAll(doseParts(bengali))
        timingText(bengali)?.let(::add)
        durationText(bengali)?.let(::add)
    }

    /**
     * The timing phrase for this phase: a non-blank [customTiming] wins over the preset
     * [timing]. Null when neither is set.
     */
    fun timingText(bengali: Boolean = false): String? {
        // The return inside let exits timingText, so a non-blank custom timing wins over the
        // preset.
        customTiming?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        return timing?.let { if (bengali) it.labelBn() else it.label() }
    }

    /**
     * This phase's dose + frequency, as instruction segments. A non-blank [customDose] replaces
     * the rendered [amount]. With a morning-noon-night frequency the pattern is shown, followed
     * by the unit's plural noun when the unit is not grid-friendly. EN + BN.
     */
    fun doseParts(bengali: Boolean = false): List<String> {
        val parts = mutableListOf<String>()
        val unit = amount?.unit
        val mmn = frequency as? Frequency.MorningNoonNight
        // This local shadows the property with a trimmed value, or null when blank, so
        // whitespace-only text counts as unset.
        val customDose = customDose?.trim()?.takeIf { it.isNotEmpty() }
        if (mmn != null) {
            val pattern = mmn.pattern(bengali)
            when {
                customDose != null -> {
                    parts += customDose
                    parts += pattern
                }
                // The pattern already implies the count, so the amount's quantity is not shown.
                // noun(2.0) just picks the plural form of the noun.
                unit != null && !unit.isGridFriendly() ->
                    parts += "$pattern ${if (bengali) unit.nounBn() else unit.noun(2.0)}"
                else -> parts += pattern
            }
        } else {
            when {
                customDose != null -> parts += customDose
                amount != null -> parts += amountPhrase(amount, bengali)
            }
            // Only reached for frequencies other than morning-noon-night, because that pattern
            // already serves as the frequency phrase.
            frequency?.let { freqPhrase(it, bengali)?.let(parts::add) }
        }
        return parts
    }

    /**
     * Dose phrase alone — [doseParts] joined with " · " for a single phase; for a multi-phase
     * plan each phase's dose is followed by its own duration in parentheses and the phases are
     * joined with ", then "/", তারপর ". Null when nothing renders.
     */
    fun dosePhrase(bengali: Boolean = false): String? {
        val own = doseParts(bengali).joinToString(" · ").takeIf { it.isNotBlank() }
        val next = then ?: return own
        // When the next phase renders no dose, this phase's duration is left out too.
        val rest = next.dosePhrase(bengali) ?: return own
        // Durations go in parentheses only in a multi-phase plan, e.g. "1 tablet · twice daily (5
        // days), then 1 tablet · once daily".
        val ownDuration = durationText(bengali)?.let { "($it)" }
        val head = listOfNotNull(own, ownDuration).joinToString(" ").takeIf { it.isNotBlank() }
        return listOfNotNull(head, rest).joinToString(thenJoiner(bengali)).takeIf { it.isNotBlank() }
    }

    /** Treatment-duration phrase alone ("3 days"), or null when not captured. EN + BN. */
    fun durationText(bengali: Boolean = false): String? = duration?.let { durationPhrase(it, bengali) }

    /**
     * Length of this phase's [TreatmentDuration.For] in days, or null for the open-ended
     * forms ([TreatmentDuration.Continue] / [TreatmentDuration.AsAdvised]). A week counts as
     * 7 days and a month as 30.
     */
    fun durationDays(): Int? = (duration as? TreatmentDuration.For)?.let {
        when (it.unit) {
            TreatmentDuration.Unit.DAYS -> it.value
            // 3 weeks gives 21 days and 2 months gives 60.
            TreatmentDuration.Unit.WEEKS -> it.value * 7
            TreatmentDuration.Unit.MONTHS -> it.value * 30
        }
    }

    /**
     * Total course length across the whole then-chain, in days. Null as soon as any phase has
     * no fixed length.
     */
    fun totalDurationDays(): Int? {
        var total = 0
        // The elvis return leaves the whole function, so one open-ended phase makes the total
        // null. For example, 5 days then 2 weeks gives 19, and 5 days then Continue gives null.
        for (phase in phases()) total += phase.durationDays() ?: return null
        return total
    }

    // ── phrase building ──

    /** Phase separator: ", then " / ", তারপর ". */
    private fun thenJoiner(bengali: Boolean): String = if (bengali) ", তারপর " else ", then "

    /** Quantity followed by the unit's noun. */
    private fun amountPhrase(amount: DoseAmount, bengali: Boolean): String {
        val qty = formatQuantity(amount.quantity)
        return if (bengali) {
            "$qty ${amount.unit.nounBn()}"
        } else {
            "$qty ${amount.unit.noun(amount.quantity)}"
        }
    }

    private fun freqPhrase(frequency: Frequency, bengali: Boolean): String? = when (frequency) {
        is Frequency.MorningNoonNight -> frequency.pattern(bengali)
        is Frequency.TimesPerDay -> timesPerDayPhrase(frequency.times, bengali)
        is Frequency.EveryNHours ->
            if (bengali) "প্রতি ${frequency.hours} ঘণ্টা পর পর" else "every ${frequency.hours} hours"
        Frequency.AsNeeded -> if (bengali) "প্রয়োজনে" else "as needed"
        Frequency.Stat -> if (bengali) "এখনই" else "stat (at once)"
        is Frequency.Custom -> frequency.text.trim().takeIf { it.isNotEmpty() }
    }

    private fun timesPerDayPhrase(times: Int, bengali: Boolean): String =
        if (bengali) {
            "দিনে ${toBengaliDigits(times)} বার"
        } else {
            when (times) {
                1 -> "once daily"
                2 -> "twice daily"
                3 -> "thrice daily"
                4 -> "four times daily"
                else -> "$times times daily"
            }
        }

    private fun durationPhrase(duration: TreatmentDuration, bengali: Boolean): String = when (duration) {
        is TreatmentDuration.For -> if (bengali) {
            "${toBengaliDigits(duration.value)} ${durationUnitBn(duration.unit)}"
        } else {
            "${duration.value} ${durationUnitEn(duration.unit, duration.value)}"
        }
        TreatmentDuration.Continue -> if (bengali) "চলবে" else "continue"
        TreatmentDuration.AsAdvised -> if (bengali) "পরামর্শ অনুযায়ী" else "as advised"
    }

    private fun durationUnitEn(unit: TreatmentDuration.Unit, value: Int): String {
        // Only exactly 1 is singular, so 0 renders as "0 days".
        val singular = value == 1
        return when (unit) {
            TreatmentDuration.Unit.DAYS -> if (singular) "day" else "days"
            TreatmentDuration.Unit.WEEKS -> if (singular) "week" else "weeks"
            TreatmentDuration.Unit.MONTHS -> if (singular) "month" else "months"
        }
    }

    /**
     * The Bengali unit word has no plural form, so the count is not needed.
     */
    private fun durationUnitBn(unit: TreatmentDuration.Unit): String = when (unit) {
        TreatmentDuration.Unit.DAYS -> "দিন"
        TreatmentDuration.Unit.WEEKS -> "সপ্তাহ"
        TreatmentDuration.Unit.MONTHS -> "মাস"
    }

    companion object {
        private val BENGALI_DIGITS = charArrayOf('০', '১', '২', '৩', '৪', '৫', '৬', '৭', '৮', '৯')

        /** Whole doses drop the ".0" ("1" not "1.0") and halves render as "½" ("2½"); any other
         *  decimal prints as written. */
        fun formatQuantity(n: Double): String {
            // 2.0 gives "2", 2.5 gives "2½", 0.5 gives "½", and 1.25 gives "1.25".
            if (n == n.toLong().toDouble()) return n.toLong().toString()
            val whole = n.toLong()
            val frac = n - whole
            // The 0.001 tolerance lets a quantity near a half, such as 2.4995, still render as
            // "2½".
            if (abs(frac - 0.5) < 0.001) return (if (whole == 0L) "" else whole.toString()) + "½"
            return n.toString()
        }

        /** ASCII digits become Bengali digits; every other character passes through unchanged. */
        fun toBengaliDigits(value: Int): String = toBengaliDigits(value.toString())

        fun toBengaliDigits(text: String): String =
            text.map { if (it in '0'..'9') BENGALI_DIGITS[it - '0'] else it }.joinToString("")
    }
}
