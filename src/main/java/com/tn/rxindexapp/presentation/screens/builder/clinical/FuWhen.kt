package com.tn.rxindexapp.presentation.screens.builder.clinical

/**
 * Follow-up "when" option. `days` is null when there is no fixed day offset.
 */
data class FuWhen(val en: String, val bn: String, val days: Int?) {
    /**
     * Language only picks the text; days stays the same.
     */
    fun label(bengali: Boolean) = if (bengali) bn else en
}
