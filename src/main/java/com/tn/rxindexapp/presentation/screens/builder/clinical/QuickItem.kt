package com.tn.rxindexapp.presentation.screens.builder.clinical

/** A bilingual quick-pick chip — [en] when English, [bn] when Bengali. */
data class QuickItem(val en: String, val bn: String? = null) {
    /**
     * Bengali mode still shows en whenever bn is null.
     */
    fun label(bengali: Boolean) = if (bengali && bn != null) bn else en
}
