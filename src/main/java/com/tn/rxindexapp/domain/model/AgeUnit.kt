/*
 * Age units with short labels and long labels chosen by count: MONTHS.long(1) is "month", long(2)
 * "months".
 */
package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class AgeUnit {
    YEARS, MONTHS;

    fun short(): String = if (this == YEARS) "yrs" else "mo"
    fun long(value: Int): String = when (this) {
        YEARS -> if (value == 1) "year" else "years"
        MONTHS -> if (value == 1) "month" else "months"
    }
}
