package com.tn.rxindexapp.presentation.screens.prescriptions

import com.tn.rxindexapp.domain.model.search.MatchGroup
import com.tn.rxindexapp.domain.model.search.PrescriptionSummary

/**
 * UI state for the prescription search screen.
 */
data class PrescriptionSearchState(
    val query: String = "",
    val committedQuery: String = "",
    val searching: Boolean = false,
    val settling: Boolean = false,
    val groups: List<MatchGroup> = emptyList(),
    val noResults: Boolean = false,
    val suggestions: List<PrescriptionSummary> = emptyList(),
    val misreadSerialHint: Boolean = false,
    val recent: List<PrescriptionSummary> = emptyList(),
    val total: Int = 0,
)
