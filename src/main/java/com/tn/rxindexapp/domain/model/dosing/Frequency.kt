package com.tn.rxindexapp.domain.model.dosing

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How often a drug is taken. Sealed hierarchy so the dosing engine can branch
 * on well-defined cases without string parsing.
 *
 *  - [Stat] — one immediate dose
 *  - [MorningNoonNight] — fixed three-slot 1+1+1 / 0+1+1 / etc.
 *  - [TimesPerDay] — 2×a day, 3×a day, 4×a day …
 *  - [EveryNHours] — q4h, q6h, q8h …
 *  - [AsNeeded] — PRN
 *  - [Custom] — freeform instruction text
 */
@Serializable
sealed class Frequency {

    /**
     * Carries no data, so one shared instance is enough.
     */
    @Serializable
    @SerialName("Stat")
    data object Stat : Frequency()

    /** Morning + noon + night doses. */
    @Serializable
    @SerialName("MorningNoonNight")
    data class MorningNoonNight(
        val morning: Double,
        val noon: Double,
        val night: Double
    ) : Frequency() {
        /** Display string e.g. "1+1+1", "0+1+1". Bengali variant uses Bengali digits. */
        fun pattern(bengali: Boolean = false): String {
            // Slots are always joined in morning, noon, night order, so the string reads like the
            // prescription pattern; swapping arguments would silently swap dose times.
            val raw = "${Regimen.formatQuantity(morning)}+${Regimen.formatQuantity(noon)}+${Regimen.formatQuantity(night)}"
            // Conversion runs on the finished string, so all three quantities are converted
            // together.
            return if (bengali) Regimen.toBengaliDigits(raw) else raw
        }
    }

    /** N times per day. */
    @Serializable
    @SerialName("TimesPerDay")
    data class TimesPerDay(val times: Int) : Frequency()

    /** Every [hours] hours, e.g. "q4h", "q6h", "q8h". */
    @Serializable
    @SerialName("EveryNHours")
    data class EveryNHours(val hours: Int) : Frequency()

    @Serializable
    @SerialName("AsNeeded")
    data object AsNeeded : Frequency()

    @Serializable
    @SerialName("Custom")
    data class Custom(val text: String) : Frequency()
}
