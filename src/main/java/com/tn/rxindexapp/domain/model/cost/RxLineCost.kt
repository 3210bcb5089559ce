package com.tn.rxindexapp.domain.model.cost

data class RxLineCost(
    val itemId: String,
    val name: String,
    val units: Int?,
    val unitPrice: Double?,
    val days: Int?,
    val assumedDays: Boolean,
    /** Why the line has no exact total, or `MEASURED_DOSE` (priced but not counted). */
    val skipped: SkipReason? = null,
    /** Display form of the item. */
    val form: String? = null
) {
    /**
     * Null unless both units and unitPrice are known, e.g. 10 units at 2.5 gives 25.0; days play
     * no part.
     */
    val amount: Double?
        get() = if (units != null && unitPrice != null) units * unitPrice else null

    /** Priced, but excluded from the total: measured-dose lines. */
    val notIncludedButPriced: Boolean
        get() = skipped == SkipReason.MEASURED_DOSE && unitPrice != null
}
