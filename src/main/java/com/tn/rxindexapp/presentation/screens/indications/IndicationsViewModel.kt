/*
 * Filters the repository's indications by a search query. Query edits go into one state flow, the
 * repository stream is held as a nullable state flow, and the two are combined off the main thread
 * into the screen state. A null list keeps the state loading. Both shared flows stop collecting
 * five seconds after their last subscriber leaves.
 */
package com.tn.rxindexapp.presentation.screens.indications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tn.rxindexapp.domain.model.IndicationSummary
import com.tn.rxindexapp.domain.repository.IndicationRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn

class IndicationsViewModel(indicationRepository: IndicationRepository) : ViewModel() {

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    // null until the repository emits its first list
    private val all: StateFlow<List<IndicationSummary>?> = indicationRepository.observeIndications()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** Live-filtered list (case-insensitive substring). */
    val state: StateFlow<IndicationsState> =
        combine(_query, all) { q, list ->
            if (list == null) IndicationsState(isLoading = true)
            else {
                // The query is stored untrimmed and trimmed only here, so " ab " matches names
                // containing "ab" or "AB".
                val term = q.trim()
                // An empty or whitespace-only query returns the full list unchanged.
                val filtered = if (term.isBlank()) list
                else list.filter { it.name.contains(term, ignoreCase = true) }
                IndicationsState(isLoading = false, indications = filtered)
            }
        }
            .flowOn(Dispatchers.Default)
            .stateIn(
                viewModelScope, SharingStarted.WhileSubscribed(5_000),
                IndicationsState(isLoading = true)
            )

    fun onQueryChange(value: String) { _query.value = value }
    fun clearQuery() { _query.value = "" }
}
