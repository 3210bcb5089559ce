/*
 * Represents a dosage as either a three-part daily count pattern or free-form text, both
 * serializable.
 */
package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

@Serializable
sealed class Dosage {
    @Serializable
    data class Pattern(val morning: Int, val afternoon: Int, val night: Int) : Dosage() {
        override fun toString(): String {
            // Pattern(1, 0, 2) renders as "1-0-2".
            return "$morning-$afternoon-$night"
        }
    }

    @Serializable
    data class Text(val description: String) : Dosage() {
        override fun toString(): String {
            return description
        }
    }
}
