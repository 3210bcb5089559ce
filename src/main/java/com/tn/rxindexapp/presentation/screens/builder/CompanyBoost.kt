package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.Medicine

/** Company boost state: the manufacturer ids whose medicines are marked, and its toggle. */
internal data class CompanyBoost(
    val configured: Boolean,
    val on: Boolean,
    val ids: Set<String>,
    val count: Int,
    val onToggle: (Boolean) -> Unit,
) {
    /**
     * A medicine with no manufacturer id is never marked.
     */
    fun marks(med: Medicine): Boolean = med.manufacturerId?.let { it in ids } ?: false

    companion object {
        /**
         * Unconfigured default: off, no ids, and the toggle does nothing.
         */
        val NONE = CompanyBoost(false, false, emptySet(), 0) { }
    }
}
