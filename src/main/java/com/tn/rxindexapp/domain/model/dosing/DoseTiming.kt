/*
 * Names when a dose is taken relative to meals or sleep, with English and Bangla labels and
 * quick-pick chip text that fromChip turns back into a constant. It is stored by constant name
 * through @Serializable.
 */
package com.tn.rxindexapp.domain.model.dosing

import kotlinx.serialization.Serializable

@Serializable
enum class DoseTiming {
    BEFORE_MEAL,
    AFTER_MEAL,
    WITH_MEAL,
    EMPTY_STOMACH,
    BEDTIME;

    /**
     * Each lowercase phrase here is also a key fromChip accepts, so label output parses back.
     */
    fun label(): String = when (this) {
        BEFORE_MEAL -> "before meal"
        AFTER_MEAL -> "after meal"
        WITH_MEAL -> "with meal"
        EMPTY_STOMACH -> "empty stomach"
        BEDTIME -> "at bedtime"
    }

    /**
     * Nothing here reads these Bangla labels back, since fromChip matches only English text.
     */
    fun labelBn(): String = when (this) {
        BEFORE_MEAL -> "\u0996\u09be\u09ac\u09be\u09b0\u09c7\u09b0 \u0986\u0997\u09c7"
        AFTER_MEAL -> "\u0996\u09be\u09ac\u09be\u09b0\u09c7\u09b0 \u09aa\u09b0\u09c7"
        WITH_MEAL -> "\u0996\u09be\u09ac\u09be\u09b0\u09c7\u09b0 \u09b8\u09be\u09a5\u09c7"
        EMPTY_STOMACH -> "\u0996\u09be\u09b2\u09bf \u09aa\u09c7\u099f\u09c7"
        BEDTIME -> "\u09b0\u09be\u09a4\u09c7 \u0998\u09c1\u09ae\u09be\u09a8\u09cb\u09b0 \u0986\u0997\u09c7"
    }

    /**
     * Round trip: chip(BEDTIME) is "At bedtime", which fromChip trims and lowercases to "at
     * bedtime" and maps to BEDTIME. A null text reaches else through the safe calls and returns
     * null.
     */
    companion object {
        /** Parses a quick-pick chip label. Chips are case-insensitive;
         * unrecognized text returns null. */
        fun fromChip(text: String?): DoseTiming? = when (text?.trim()?.lowercase()) {
            "before meal" -> BEFORE_MEAL
            "after meal" -> AFTER_MEAL
            "with meal" -> WITH_MEAL
            "empty stomach" -> EMPTY_STOMACH
            "at bedtime", "bedtime" -> BEDTIME
            else -> null
        }

        /** Quick-pick chip label of each timing; [fromChip] parses it back. */
        fun chip(timing: DoseTiming): String = when (timing) {
            BEFORE_MEAL -> "Before meal"
            AFTER_MEAL -> "After meal"
            WITH_MEAL -> "With meal"
            EMPTY_STOMACH -> "Empty stomach"
            BEDTIME -> "At bedtime"
        }
    }
}
