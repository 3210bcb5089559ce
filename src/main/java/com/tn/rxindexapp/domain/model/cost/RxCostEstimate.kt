package com.tn.rxindexapp.domain.model.cost

import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.dosing.Frequency
import com.tn.rxindexapp.domain.model.dosing.Regimen
import kotlin.math.ceil

/** The cost of a prescription's medicines, priced from the catalogue's brand prices. */
data class RxCostEstimate(val lines: List<RxLineCost>) {
    /** Sum of the lines that have an exact amount. */
    val total: Double
        get() = lines.sumOf { it.amount ?: 0.0 }

    /** Some line is left out of [total]. */
    val partial: Boolean
        get() = lines.any { it.amount == null }

    companion object {
        val EMPTY = RxCostEstimate(emptyList())
    }
}

/** Days an open-ended course (continue, as advised, no duration) is priced for. */
const val ASSUMED_COURSE_DAYS = 30

/**
 * Prices each line from [prices] (brand id → the catalogue's price text, one unit's price):
 * units for the whole course × unit price. Custom lines, brands with no price, regimens with
 * no countable schedule and measured doses (ml, spoons, drops …) get no amount.
 */
fun estimateRxCost(items: List<PrescriptionItem>, prices: Map<String, String>): RxCostEstimate =
    RxCostEstimate(items.map { lineCost(it, prices) })

private fun lineCost(item: PrescriptionItem, prices: Map<String, String>): RxLineCost {
    val line = RxLineCost(item.id, item.name, null, null, null, false, form = item.form)
    if (item !is PrescriptionItem.DatabaseMedicine) return line.copy(skipped = SkipReason.CUSTOM_MEDICINE)
    val unitPrice = prices[item.medicineId]?.let(::parsePrice)
        ?: return line.copy(skipped = SkipReason.NO_PRICE)
    val priced = line.copy(unitPrice = unitPrice)
    val phases = item.regimen?.phases().orEmpty()
    if (phases.any { p -> p.amount?.unit?.isGridFriendly() == false }) {
        return priced.copy(skipped = SkipReason.MEASURED_DOSE)
    }
    var units = 0.0
    var days: Int? = null
    var assumed = false
    for (phase in phases) {
        val dose = phase.amount?.quantity ?: 1.0
        if (phase.frequency == Frequency.Stat) {
            units += dose
            continue
        }
        val perDay = dosesPerDay(phase, dose) ?: return priced.copy(skipped = SkipReason.NO_SCHEDULE)
        val phaseDays = phase.durationDays() ?: ASSUMED_COURSE_DAYS.also { assumed = true }
        units += perDay * phaseDays
        days = (days ?: 0) + phaseDays
    }
    if (phases.isEmpty()) return priced.copy(skipped = SkipReason.NO_SCHEDULE)
    return priced.copy(units = ceil(units).toInt(), days = days, assumedDays = assumed)
}

/** Units taken per day, or null when the frequency gives no count. */
private fun dosesPerDay(phase: Regimen, dose: Double): Double? = when (val f = phase.frequency) {
    is Frequency.MorningNoonNight -> f.morning + f.noon + f.night
    is Frequency.TimesPerDay -> f.times * dose
    is Frequency.EveryNHours -> if (f.hours > 0) 24.0 / f.hours * dose else null
    else -> null
}

/** The first number in a price text such as "৳ 1,250.50" or "12 Tk"; null when there is none. */
private fun parsePrice(raw: String): Double? =
    Regex("""\d[\d,]*(?:\.\d+)?""").find(raw)?.value?.replace(",", "")?.toDoubleOrNull()
