/*
 * Models a length of time as a count of days or months, an as-needed case, or free text, each
 * serializable and each rendering its own readable label.
 */
package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

@Serializable
sealed class Duration {
    @Serializable
    data class Days(val count: Int) : Duration() {
        /**
         * Only a count of exactly 1 drops the plural "s", so 0 gives "0 days" and 1 gives "1 day".
         */
        override fun toString() = "$count day${if (count != 1) "s" else ""}"
    }
    @Serializable
    data class Months(val count: Int) : Duration() {
        override fun toString() = "$count month${if (count != 1) "s" else ""}"
    }
    @Serializable
    data object AsNeeded : Duration() {
        override fun toString() = "As Needed"
    }
    @Serializable
    data class Custom(val description: String) : Duration() {
        /**
         * The stored text is returned unchanged, with no unit added.
         */
        override fun toString() = description
    }
}
