package com.tn.rxindexapp.presentation.screens.builder.clinical

// A clinical section with its labels and placeholders.
data class ClinSection(
    val id: ClinId,
    val short: String,   // short label
    val label: String,   // full label
    val bn: String,      // bengali label
    val phEn: String = "",
    val phBn: String = "",
) {
    fun label(bengali: Boolean) = if (bengali) bn else label
    /**
     * A blank Bengali placeholder falls back to phEn; label() has no such fallback.
     */
    fun placeholder(bengali: Boolean): String =
        if (bengali && phBn.isNotBlank()) phBn else phEn
}
