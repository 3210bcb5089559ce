package com.tn.rxindexapp.domain.model.cost

/** Why a cost line has no exact total. */
enum class SkipReason {
    /**
     * notIncludedButPriced ignores every reason here except MEASURED_DOSE.
     */
    NO_PRICE,
    CUSTOM_MEDICINE,
    NO_SCHEDULE,
    /** Measured dose; may still carry a price (see [RxLineCost.notIncludedButPriced]). */
    MEASURED_DOSE
}
