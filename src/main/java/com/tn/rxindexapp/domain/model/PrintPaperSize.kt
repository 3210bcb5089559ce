/*
 * Serializable paper-size choices, each pairing a short label with its millimetre dimensions text.
 */
package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class PrintPaperSize(val label: String, val dimension: String) {
    A4("A4", "210 × 297 mm"),
    A5("A5", "148 × 210 mm"),
}
