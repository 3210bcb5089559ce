/*
 * Holds the indication list for display, starting as loading with no entries.
 */
package com.tn.rxindexapp.presentation.screens.indications

import com.tn.rxindexapp.domain.model.IndicationSummary

data class IndicationsState(
    val isLoading: Boolean = true,
    val indications: List<IndicationSummary> = emptyList()
)
