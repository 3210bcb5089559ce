package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.dosing.DosageUnit
import com.tn.rxindexapp.domain.model.dosing.DoseAmount
import com.tn.rxindexapp.domain.model.dosing.DoseTiming
import com.tn.rxindexapp.domain.model.dosing.Frequency
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.domain.model.dosing.TreatmentDuration
import com.tn.rxindexapp.ui.components.splitGenericStrength
import com.tn.rxindexapp.util.dosageFormCategory

/** Quick-tap suggestions for the "QTY" field. */
val DoseOptions = listOf("1+0+1", "1+1+1", "1+0+0", "0+0+1", "0+1+0", "1+1+0")

/** Quick-tap suggestions for the "TIMING" field. */
val TimingOptions = listOf("Before meal", "After meal", "With meal", "Empty stomach", "At bedtime")

/** Quick-tap suggestions for the "DURATION" field. */
val DurationOptions = listOf("5 days", "7 days", "10 days", "15 days", "1 month", "Continue")

// ── Dose units by dosage form ────────────────────────────────────────────────
// The unit a dose is counted in is picked from the dosage form: its category
// first, then keywords in the lower-cased form text for the cases the category
// alone doesn't settle.

private val EYE_EAR_FORM = Regex("\\b(eye|ear|e/e|ophthalmic|opthalmic|otic)\\b")
private val BREATHED_LIQUID = Regex("inhal|respirat|resperit|nebul|intratracheal")
private val APPLIED_LIQUID = Regex("topical|scalp|antiseptic|hand|rub")
private val PROCEDURE_LIQUID = Regex("dialysis|irrigation|viscoelastic|wash")

fun unitsForForm(form: String?): List<DosageUnit> {
    // A null form becomes "", which matches none of the keyword patterns. With a null category,
    // the when then falls through to unitsForCategory and offers every unit.
    val f = form?.lowercase().orEmpty()
    val category = dosageFormCategory(form)
    val isLiquidForm = category == "Solution" || category == "Suspension" || category == "Syrup"
    // Keyword branches guarded by noCategory only apply when the form has no category, so a known
    // category is never overridden by a word in its text.
    val noCategory = category == null
    return when {
        // Drops in the eye / ear / otic.
        (isLiquidForm || noCategory) && EYE_EAR_FORM.containsMatchIn(f) ->
            DROPS

        // Breathed liquids (inhaled / nebulised solutions and suspensions) — measured in ml.
        (isLiquidForm || category == "Inhaler") &&
            BREATHED_LIQUID.containsMatchIn(f) &&
            (f.contains("solution") || f.contains("suspension") || f.contains("ampule")) ->
            listOf(DosageUnit.ML)

        // Applied liquids — a whole application, not a spoon.
        isLiquidForm && APPLIED_LIQUID.containsMatchIn(f) ->
            listOf(DosageUnit.APPLICATION, DosageUnit.ML)

        // Dialysis / irrigation / wash fluids — a volume.
        isLiquidForm && PROCEDURE_LIQUID.containsMatchIn(f) -> listOf(DosageUnit.ML)

        // Oral saline comes as a sachet.
        f.contains("oral saline") -> listOf(DosageUnit.SACHET, DosageUnit.ML)

        // Mouth washes and gargles are measured in ml.
        f.contains("mouthwash") ||
            f.contains("mouth wash") ||
            f.contains("gargle") -> listOf(DosageUnit.ML)

        // Pre-filled devices and vials.
        noCategory && INJECTED.containsMatchIn(f) -> MEASURED

        // Emulsions, linctuses, elixirs and other oral liquids — by spoonful.
        noCategory && ORAL_LIQUID.containsMatchIn(f) -> SPOONS

        // Granules and pellets — a sachet or a spoonful.
        noCategory && GRANULES.containsMatchIn(f) ->
            listOf(DosageUnit.SACHET, DosageUnit.TEASPOON, DosageUnit.ML)

        // Pessaries are counted with the suppository unit.
        noCategory && f.contains("pessary") -> listOf(DosageUnit.SUPPOSITORY)

        // Patches, shampoos, sanitizers, scrubs and bars — one application.
        noCategory && APPLIED_MISC.containsMatchIn(f) -> listOf(DosageUnit.APPLICATION)

        else -> unitsForCategory(category)
    }
}

// Units by dosage-form category; every unit when the category is unknown.
private fun unitsForCategory(category: String?): List<DosageUnit> = when (category) {
    "Tablet" -> listOf(DosageUnit.TABLET)
    "Capsule" -> listOf(DosageUnit.CAPSULE)
    "Sachet" -> listOf(DosageUnit.SACHET)
    "Powder" -> listOf(DosageUnit.SACHET, DosageUnit.TEASPOON, DosageUnit.ML)
    "Drops" -> DROPS
    "Injection", "Infusion" -> MEASURED
    "Solution", "Suspension", "Syrup" -> SPOONS
    "Nebuliser" -> listOf(DosageUnit.ML)
    "Inhaler", "Spray" -> listOf(DosageUnit.PUFF)
    "Cream", "Gel" -> listOf(DosageUnit.APPLICATION)
    "Ointment" -> listOf(DosageUnit.APPLICATION)
    "Lotion" -> listOf(DosageUnit.APPLICATION)
    "Suppository" -> listOf(DosageUnit.SUPPOSITORY)
    else -> DosageUnit.entries
}

private val INJECTED = Regex(
    "\\bpen\\b|penfill|penset|syringe|prefilled|pre-filled|pre filled|insulin|cartridge|ampoule|vial",
)

private val GRANULES = Regex("granule|pellet")

private val APPLIED_MISC = Regex("patch|shampoo|sanitizer|scrub|\\bbar\\b|lacquer|cleanser")

/**
 * TEASPOON comes first so that it is the default unit for spoon-measured liquids.
 */
private val SPOONS = listOf(DosageUnit.TEASPOON, DosageUnit.TABLESPOON, DosageUnit.ML)

private val DROPS = listOf(DosageUnit.DROP, DosageUnit.ML)

private val ORAL_LIQUID = Regex("emulsion|linctus|elixir|liquid")

/**
 * ML is the default for injected forms; UNIT is offered second.
 */
private val MEASURED = listOf(DosageUnit.ML, DosageUnit.UNIT)

/** "1+0+1" → MorningNoonNight(1, 0, 1); null if it isn't a morning+noon+night grid. */
fun gridFromLabel(label: String?): Frequency.MorningNoonNight? {
    if (label.isNullOrBlank()) return null
    val parts =
        label.split("+").map { it.trim().toDoubleOrNull() ?: return null }
    // Two or four parts ("1+1", "1+0+0+1") also give null; only a three-slot grid is accepted.
    return if (parts.size == 3) {
        Frequency.MorningNoonNight(parts[0], parts[1], parts[2])
    } else {
        null
    }
}

/**
 * A null grid gives a null label.
 */
fun Frequency.MorningNoonNight?.toGridLabel(): String? = this?.pattern()

/**
 * "5 days" → TreatmentDuration.For(5, DAYS), likewise for weeks and months;
 * "Continue"/"Ongoing" and "As advised" map to their fixed durations. Null otherwise.
 */
fun durationFromLabel(label: String?): TreatmentDuration? {
    if (label.isNullOrBlank()) return null
    fun n(unit: TreatmentDuration.Unit): TreatmentDuration? =
        label.filter { it.isDigit() }.toIntOrNull()?.let { TreatmentDuration.For(it, unit) }
    return when {
        // Exact labels are checked before the unit keywords.
        label.equals("Continue", true) || label.equals("Ongoing", true) -> TreatmentDuration.Continue
        label.equals("As advised", true) -> TreatmentDuration.AsAdvised
        label.contains("month", true) -> n(TreatmentDuration.Unit.MONTHS)
        label.contains("week", true) -> n(TreatmentDuration.Unit.WEEKS)
        label.contains("day", true) -> n(TreatmentDuration.Unit.DAYS)
        else -> null
    }
}

/**
 * Produces labels that durationFromLabel reads back, e.g. For(1, WEEKS) → "1 week" → For(1,
 * WEEKS).
 */
fun TreatmentDuration?.toDurationLabel(): String? = when (this) {
    is TreatmentDuration.For -> "$value ${
        when (unit) {
            TreatmentDuration.Unit.DAYS -> if (value == 1) "day" else "days"
            TreatmentDuration.Unit.WEEKS -> if (value == 1) "week" else "weeks"
            TreatmentDuration.Unit.MONTHS -> if (value == 1) "month" else "months"
        }
    }"
    TreatmentDuration.Continue -> "Continue"
    TreatmentDuration.AsAdvised -> "As advised"
    null -> null
}

/**
 * Build the structured [Regimen] from the builder's free-text chips. The QTY
 * chip carries the per-day grid ("1+0+1"); TIMING and DURATION are parsed from
 * their chips. Returns null when the resulting regimen is empty.
 */
fun regimenFromChips(
    doseLabel: String?,
    timingChip: String?,
    durationLabel: String?,
    form: String?,
): Regimen? {
    val grid = gridFromLabel(doseLabel)
    val regimen = Regimen(
        amount = grid?.let { DoseAmount(1.0, defaultUnitForForm(form)) },
        frequency = grid,
        timing = DoseTiming.fromChip(timingChip),
        duration = durationFromLabel(durationLabel),
    )
    // A regimen with nothing parsed becomes null rather than an empty object.
    return regimen.takeUnless { it.isEmpty }
}

/** The default dose unit for a dosage form: the first of [unitsForForm]. */
fun defaultUnitForForm(form: String?): DosageUnit = unitsForForm(form).first()

/** Human instruction for a saved item — the structured regimen, or "" for
 *  rows with no regimen. Bengali when requested. */
fun PrescriptionItem.regimenSummary(bengali: Boolean = false): String =
    regimen?.instructionLine(bengali).orEmpty()

@JvmName("regimenSummaryOf")
fun regimenSummary(item: PrescriptionItem, bengali: Boolean = false): String = item.regimenSummary(bengali)

/**
 * The (generic, strength) pair for a saved line. When a strength was stored,
 * it is paired with the generic name as is; otherwise the generic name goes
 * through splitGenericStrength. Empty strings when nothing is known.
 */
fun PrescriptionItem.genericAndStrength(): Pair<String, String> {
    val explicitStrength = strength?.takeIf { it.isNotBlank() }
    val name = genericName?.takeIf { it.isNotBlank() }
    return when {
        // A stored strength is used as is, and the generic name is not split even if it also holds
        // a strength.
        explicitStrength != null -> (name ?: "") to explicitStrength
        name != null -> splitGenericStrength(name)
        else -> "" to ""
    }
}

@JvmName("genericAndStrengthOf")
fun genericAndStrength(item: PrescriptionItem): Pair<String, String> = item.genericAndStrength()

/**
 * A full display name: the name followed by the strength, unless the strength
 * is blank or already contained in the name (case-insensitive).
 */
fun displayName(name: String, strength: String?): String {
    val s = strength?.trim().orEmpty()
    // This check stops a strength from being shown twice, e.g. ("Napa 500 mg", "500 mg") → "Napa
    // 500 mg", while ("Napa", "500 mg") → "Napa 500 mg".
    if (s.isEmpty() || name.contains(s, ignoreCase = true)) return name
    return "$name $s"
}

fun PrescriptionItem.displayName(): String = displayName(name, strength)

fun Medicine.displayName(): String = displayName(name, strength)

/**
 * A price as it is shown: prefixed with "৳" unless it already carries a
 * currency ("৳", "tk" or "bdt"). Blank → null.
 */
fun priceLabel(raw: String?): String? {
    val clean = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // This is a substring match, so any "tk" or "bdt" anywhere in the text counts as a currency.
    val hasCurrency = clean.contains('৳') ||
        clean.contains("tk", ignoreCase = true) ||
        clean.contains("bdt", ignoreCase = true)
    // "120" → "৳120", while "120 tk" is returned unchanged.
    return if (hasCurrency) clean else "৳$clean"
}
