package com.tn.rxindexapp.presentation.screens.prescriptions

import com.tn.rxindexapp.domain.model.Prescription
import com.tn.rxindexapp.domain.model.search.MIN_QUERY_LENGTH
import com.tn.rxindexapp.domain.model.search.PrescriptionSummary
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.model.search.groupMatches
import com.tn.rxindexapp.domain.model.search.looksLikeMisreadSerial
import com.tn.rxindexapp.domain.model.search.searchPrescriptions
import com.tn.rxindexapp.domain.model.search.serialSuggestions
import com.tn.rxindexapp.domain.repository.PrescriptionRepository
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.presentation.screens.builder.hasWork
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

/** Maps a full prescription to the compact row shown in search results; diagnoses are joined with " · ". */
internal fun Prescription.toSummary(): PrescriptionSummary = PrescriptionSummary(
    id,
    serial,
    patient.fullName,
    patient.age,
    patient.ageUnit,
    patient.gender,
    clinical.dx.joinToString(" \u00b7 "),
    medicines.size,
    createdAt,
)

/**
 * Backs the prescription search screen.
 *
 * **All filtering is local.** The non-draft list is observed once and the
 * ranking engine runs over it in memory. The only network call in this
 * feature is [load], which fetches the full record via
 * [PrescriptionRepository.getPrescriptionById] to restore it into the shared
 * [RxDraftStore] before navigating.
 *
 * Open intent is deferred behind [PendingOpen] when the builder already has
 * unsaved work, so opening a past prescription never silently replaces it.
 */
class PrescriptionSearchViewModel(
    private val repository: PrescriptionRepository,
    private val draftStore: RxDraftStore,
) : ViewModel() {

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    /**
     * The upstream is kept for five seconds after the last collector leaves, so a configuration
     * change does not restart the observation.
     */
    private val summaries: StateFlow<List<PrescriptionSummary>> = repository
        .observeExcludingDrafts()
        .map { list ->
            list.map { rx -> rx.toSummary() }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Commit-only query: collapses fast typing into one settled ranking pass. */
    private val committed: StateFlow<String> = _query
        .map { it.trim() }
        .distinctUntilChanged()
        .debounce { q -> if (q.length < MIN_QUERY_LENGTH) 0.milliseconds else DEBOUNCE }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")

    /**
     * Everything the screen renders. Built once here (pure, in-memory) so the
     * composition just reads a single immutable snapshot.
     */
    val state: StateFlow<PrescriptionSearchState> =
        combine(_query, committed, summaries) { typed, settled, all ->
            val rawTrim = typed.trim()
            // Below two characters the recent list is driven by the raw query, so clearing the
            // field shows it at once without waiting for the debounce.
            if (rawTrim.length < MIN_QUERY_LENGTH) {
                return@combine PrescriptionSearchState(
                    recent = all.sortedByDescending { it.createdAt }.take(RECENT_COUNT),
                    total = all.size,
                )
            }
            // True while the debounced value still lags the typed text, so the screen can show a
            // searching state instead of stale results.
            val isSearching = settled != rawTrim
            // The settled query can still be under two characters while the typed one is longer,
            // so ranking is skipped rather than run on one letter.
            val matches = if (settled.length >= MIN_QUERY_LENGTH) searchPrescriptions(settled, all) else emptyList()
            val groups = groupMatches(matches)
            val settledView = !isSearching
            // "No results" needs a settled query, so it does not flash while a lagging query is
            // still being ranked.
            val empty = settledView && groups.isEmpty()
            PrescriptionSearchState(
                query = rawTrim,
                committedQuery = settled,
                searching = true,
                settling = isSearching,
                groups = groups,
                noResults = empty,
                // "Did you mean" suggestions only once the query has settled
                // to no matches.
                suggestions = if (empty) serialSuggestions(settled, all) else emptyList(),
                misreadSerialHint = empty && looksLikeMisreadSerial(settled),
                total = all.size,
            )
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            PrescriptionSearchState(),
        )

    /**
     * There is no replay, so an effect emitted while nothing collects is dropped; the buffer lets
     * emit return without waiting on a slow collector.
     */
    private val _effect = MutableSharedFlow<SearchEffect>(extraBufferCapacity = 2)
    val effect: SharedFlow<SearchEffect> = _effect.asSharedFlow()

    private val _pending = MutableStateFlow<PendingOpen?>(null)
    val pending: StateFlow<PendingOpen?> = _pending.asStateFlow()

    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    fun setQuery(value: String) {
        _query.value = value
    }

    fun clearQuery() {
        _query.value = ""
    }

    /**
     * Open [summary] in [mode]. If the builder has unsaved work, defer behind
     * a confirmation; otherwise load immediately.
     */
    fun open(summary: PrescriptionSummary, mode: OpenMode) {
        val request = PendingOpen(summary, mode)
        // Read at call time, so unsaved work that appears later does not affect a load already
        // started.
        if (draftStore.state.value.hasWork) {
            _pending.value = request
        } else {
            load(request)
        }
    }

    fun confirmPending() {
        val request = _pending.value ?: return
        // Cleared before loading so the dialog closes and a second confirm returns early instead
        // of loading twice.
        _pending.value = null
        load(request)
    }

    fun dismissPending() {
        _pending.value = null
    }

    fun clearToast() {
        _toast.value = null
    }

    /** Start a clean record and let the caller navigate. */
    fun startNewPrescription(): Boolean = draftStore.startNew()

    fun discardDraft() = draftStore.clear()

    /** Patient name of the record currently in the builder, for the confirm dialog. */
    fun currentDraftPatientName(): String = draftStore.state.value.patientName

    /**
     * Fetch the full record by id, restore it into the draft store, then emit
     * the navigation intent. The list rows only carry a summary, so the full
     * record is required to hydrate the draft store.
     */
    private fun load(request: PendingOpen) {
        viewModelScope.launch {
            when (val response = repository.getPrescriptionById(request.summary.id)) {
                is ApiResponse.Success -> {
                    // The draft store is filled before the navigation effect, so the builder or
                    // preview opens on the restored record.
                    draftStore.loadFrom(response.data)
                    _effect.emit(
                        when (request.mode) {
                            OpenMode.EDIT -> SearchEffect.OpenBuilder
                            OpenMode.PREVIEW -> SearchEffect.OpenPreview
                        },
                    )
                }
                is ApiResponse.Error -> _toast.value = response.message
                else -> _toast.value = "Unable to open prescription"
            }
        }
    }

    private companion object {
        /** Keeps ranking off the per-keystroke path. */
        val DEBOUNCE = 380.milliseconds

        /** Recent rows shown before any search. */
        const val RECENT_COUNT = 6
    }
}
