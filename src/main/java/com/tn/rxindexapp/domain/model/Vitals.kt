/*
 * Holds four vital-sign readings as serializable free-form strings, plus a check for whether all
 * are blank.
 */
package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Vitals(
    val bp: String = "",
    val pulse: String = "",
    val temp: String = "",
    val spo2: String = ""
) {
    /**
     * Whitespace-only values count as blank, so a record holding only spaces reports empty.
     */
    fun isEmpty(): Boolean = bp.isBlank() && pulse.isBlank() && temp.isBlank() && spo2.isBlank()
}
