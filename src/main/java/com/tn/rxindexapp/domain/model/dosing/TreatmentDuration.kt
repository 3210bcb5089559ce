package com.tn.rxindexapp.domain.model.dosing

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Treatment duration of a [Regimen].
 *
 * Sealed: the three legal shapes — "As advised", "For N days/weeks/months",
 * and "Continue" — are made unrepresentable as anything else.
 */
@Serializable
sealed class TreatmentDuration {
    /**
     * The SerialName values are the stored type tags: renaming a class keeps old data decodable,
     * changing a tag does not.
     */
    @Serializable
    @SerialName("For")
    data class For(val value: Int, val unit: Unit) : TreatmentDuration()

    @Serializable
    @SerialName("Continue")
    data object Continue : TreatmentDuration()

    @Serializable
    @SerialName("AsAdvised")
    data object AsAdvised : TreatmentDuration()

    @Serializable
    enum class Unit { DAYS, WEEKS, MONTHS }
}
