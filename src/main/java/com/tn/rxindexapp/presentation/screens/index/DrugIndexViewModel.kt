package com.tn.rxindexapp.presentation.screens.index

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.domain.model.MedicineRequestOutcome
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.toPrescriptionItem
import com.tn.rxindexapp.domain.repository.MedicineRepository
import com.tn.rxindexapp.domain.repository.MedicineSuggestionRepository
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.service.VoiceToTextParser
import com.tn.rxindexapp.util.dosageFormCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

class DrugIndexViewModel(
    private val store: RxDraftStore,
    private val medicineRepository: MedicineRepository,
    // The doctor request-to-add flow. Only `requestMedicine` is used.
    private val suggestionRepository: MedicineSuggestionRepository,
    private val voiceParser: VoiceToTextParser,
    // Request-to-add is a doctor feature — it is only filed while a doctor is signed in.
    doctorSession: DoctorSessionManager
) : ViewModel() {

    /** Whether a doctor is signed in; defaults to false until the session resolves. */
    val signedIn: StateFlow<Boolean> = doctorSession.signedIn
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()
    /** Selected dosage-form filter chip. */
    private val _form = MutableStateFlow(ALL_FORMS)
    val form: StateFlow<String> = _form.asStateFlow()
    /** Selected company filter, or blank for none. */
    private val _company = MutableStateFlow("")
    val company: StateFlow<String> = _company.asStateFlow()
    /** Cached most-recently-opened drugs — reloaded only when the recents list actually changes. */
    private val recents = MutableStateFlow<List<Medicine>>(emptyList())
    /** True until the recents landing has been loaded. */
    private val loading = MutableStateFlow(true)
    /** Results for the current typed query — written by the debounced effect below. */
    private val queryResults = MutableStateFlow<List<Medicine>>(emptyList())

    /** Stable count of brands on file. Conflated and computed off the main thread. */
    val brandCount: StateFlow<Int> = medicineRepository.observeBrandCount()
        .conflate()
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /** Form chips, rebuilt only when the dosage-form counts change. */
    val forms: StateFlow<List<String>> = medicineRepository.observeDosageFormCounts()
        .conflate()
        .map { counts -> buildForms(counts) }
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), listOf(ALL_FORMS))

    /** Company index for the picker — manufacturer names grouped by company, alphabetical. */
    val makers: StateFlow<List<String>> = medicineRepository.observeManufacturerNames()
        .conflate()
        .map { names -> names.map { companyGroup(it) }.distinct().sortedWith(String.CASE_INSENSITIVE_ORDER) }
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** The form + company chip filters as one pair. */
    private val filters: Flow<Pair<String, String>> = combine(_form, _company) { f, c -> f to c }

    val state: StateFlow<DrugIndexState> =
        combine(_query, filters, recents, queryResults, loading) { q, selected, recentList, matches, isLoading ->
            // Recents lead the landing and a query shows its matches; the form and company
            // filters apply to either list.
            drugIndexState(q, selected, recentList, matches, isLoading)
        }
            .flowOn(Dispatchers.IO)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DrugIndexState())

    /**
     * Toasts are buffered, and each one reaches only one collector of toast.
     */
    private val _toast = Channel<String>(Channel.BUFFERED)
    val toast: Flow<String> = _toast.receiveAsFlow()

    // ── Voice Search ──────────────────────────────────────────────────────────
    private val _isVoiceListening = MutableStateFlow(false)
    val isVoiceListening: StateFlow<Boolean> = _isVoiceListening.asStateFlow()
    private var voiceJob: Job? = null
    private var voiceTimeoutJob: Job? = null

    init {
        // Recents: the first load passes straight through; later reorders are debounced
        // so rapid consecutive opens settle into one update. Kept off the main thread.
        viewModelScope.launch(Dispatchers.Default) {
            // While the cached list is empty, every emission passes straight through, so the first
            // load (or an empty history) never waits 700 ms. Once it holds entries, each change
            // waits for a 700 ms quiet spell.
            medicineRepository.observeRecentMedicines(RECENT_LIMIT).debounce {
                if (recents.value.isEmpty()) Duration.ZERO else RECENTS_REORDER_DEBOUNCE
            }
                .collect { list ->
                    recents.value = list
                    // Cleared on the first emission, even an empty list, and never set back to
                    // true.
                    loading.value = false
                }
        }

        viewModelScope.launch(Dispatchers.Default) {
            // collectLatest = exactly one search in flight; a newer query cancels the older one.
            _query.debounce(220L).collectLatest { q ->
                queryResults.value = if (q.isBlank()) emptyList() else search(q)
            }
        }
    }

    /** Thin wrapper over the repository's name search; any failure yields no results. */
    private suspend fun search(q: String): List<Medicine> =
        (medicineRepository.searchMedicines(q) as? ApiResponse.Success)?.data ?: emptyList()

    /** Form chips present in the database, most-populous first, prefixed with [ALL_FORMS]. */
    private fun buildForms(counts: Map<String, Int>): List<String> {
        // Fold the stored strings onto their form families first, so the chip row
        // shows families rather than every raw variant.
        val byCategory = HashMap<String, Int>()
        // Raw strings the category lookup maps to null get no chip. Variants in one family are
        // summed, so counts 5 and 3 give one chip counted as 8.
        for ((raw, n) in counts) dosageFormCategory(raw)?.let { byCategory[it] = (byCategory[it] ?: 0) + n }
        // Equal counts are ordered alphabetically, ignoring case, so the chip order is stable.
        val present = byCategory.entries
            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }
                .thenBy(String.CASE_INSENSITIVE_ORDER) { it.key })
            .map { it.key }
        // The list always starts with ALL_FORMS. With no counts it is just that one chip.
        return listOf(ALL_FORMS) + present
    }

    /** First word of the manufacturer name (before any comma), skipping a leading article such as "The" or "M/s". */
    private fun companyGroup(manufacturer: String): String {
        // For example, "The Sample Pharma Ltd, City" becomes "Sample". A blank name gives "". A
        // lone "The" is kept, because no second word exists.
        val words = manufacturer.trim().substringBefore(',').trim().split(WHITESPACE)
        val first = words.firstOrNull() ?: ""
        return if (first.lowercase() in LEADING_ARTICLES && words.size > 1) words[1] else first
    }

    fun onQueryChange(value: String) { _query.value = value }
    fun clearQuery() { _query.value = "" }

    /** Selects a dosage-form filter chip. */
    fun onFormChange(value: String) { _form.value = value }

    /** Selects a company filter. */
    fun onCompanyChange(value: String) { _company.value = value }

    /** Clears the company filter (back to all companies). Form is untouched. */
    fun clearCompany() { _company.value = "" }

    /** Removes the form + company chip filters in one tap. */
    fun clearFilters() { _form.value = ALL_FORMS; _company.value = "" }

    fun startVoiceSearch() {
        // Repeated taps while listening don't restart the parser or its jobs.
        if (_isVoiceListening.value) return
        _isVoiceListening.value = true
        voiceParser.startListening()

        // Observe the parser's state in a coroutine
        voiceJob?.cancel()
        voiceJob = viewModelScope.launch {
            voiceParser.state.collect { state ->
                if (state.spokenText.isNotBlank()) {
                    // Only non-blank text overwrites the query, so a blank partial result never
                    // wipes what was typed.
                    _query.value = state.spokenText

                    // Finish early once the recognizer has stopped with a usable result.
                    if (!state.isListening && state.error == null && (state.medicines.isNotEmpty() || state.medicineFuzzyMatch != null)) {
                        // This cancels the collector from inside itself. stopListening is not
                        // called here, since the recognizer has already stopped in this branch.
                        teardownVoice()
                    }
                }
            }
        }

        // Stop after 25 seconds
        voiceTimeoutJob?.cancel()
        voiceTimeoutJob = viewModelScope.launch {
            // VOICE_TIMEOUT_MS is a 25 s cap on the session.
            delay(VOICE_TIMEOUT_MS)
            if (_isVoiceListening.value) {
                stopVoiceSearch()
            }
        }
    }

    /**
     * voiceJob is left running here. It is replaced on the next start, or cancelled by
     * teardownVoice or onCleared.
     */
    fun stopVoiceSearch() {
        voiceTimeoutJob?.cancel()
        voiceParser.stopListening()

        // Stop UI listening animation
        _isVoiceListening.value = false
    }

    /** Ends the listening UI state and cancels the voice coroutines. */
    private fun teardownVoice() {
        _isVoiceListening.value = false
        voiceTimeoutJob?.cancel()
        voiceJob?.cancel()
    }

    override fun onCleared() {
        voiceTimeoutJob?.cancel()
        voiceJob?.cancel()
        // Cancelling the coroutines doesn't stop the recognizer itself, so it is stopped
        // explicitly.
        voiceParser.stopListening()
    }

    fun addToRx(med: Medicine) {
        store.addMedicine(med.toPrescriptionItem())
        viewModelScope.launch { _toast.send("Added ${med.name} to Rx") }
        // Adding also records the medicine as recently opened. addItemToRx does not.
        onOpened(med)
    }

    /** Adds an already-built [PrescriptionItem] to the prescription. */
    fun addItemToRx(item: PrescriptionItem) {
        store.addMedicine(item)
        viewModelScope.launch { _toast.send("Added ${item.name} to Rx") }
    }

    /**
     * Resolves a custom [item] against the database when [requestAdd] is on and a doctor is
     * signed in: if the medicine already exists, the line is resolved to THAT database medicine;
     * if a request-to-add was filed, its id is stamped on the item. Otherwise [item] is returned
     * unchanged. Only [MedicineRequestOutcome.AlreadyExists] shows a toast.
     */
    suspend fun resolveCustomMedicine(item: PrescriptionItem, requestAdd: Boolean): PrescriptionItem {
        // A DatabaseMedicine, a request turned off, or no signed-in doctor all return the item
        // untouched. signedIn.value reads false until the session flow has emitted.
        if (!requestAdd || !signedIn.value || item !is PrescriptionItem.CustomMedicine) return item
        return when (val outcome = suggestionRepository.requestMedicine(
            item.name, item.genericName,
            item.strength, item.form
        )) {
            is MedicineRequestOutcome.AlreadyExists -> {
                _toast.send("Found in the database — linked to ${outcome.name}")
                // The generic name, regimen and notes come from the typed item. Strength and form
                // fall back to the typed values when the database has none.
                PrescriptionItem.DatabaseMedicine(
                    medicineId = outcome.brandUuid, name = outcome.name,
                    genericName = item.genericName,
                    strength = outcome.strength ?: item.strength,
                    form = outcome.dosageForm ?: item.form,
                    regimen = item.regimen, notes = item.notes
                )
            }
            is MedicineRequestOutcome.Filed -> item.copy(medicineRequestId = outcome.requestId)
            // No request id is stamped, so the line stays a plain custom medicine.
            MedicineRequestOutcome.Unavailable -> item
        }
    }

    fun clearRecents() {
        viewModelScope.launch {
            medicineRepository.clearRecentMedicines()
            // Sent only after the clear returns. If it throws, no toast is shown.
            _toast.send("Recent medicines cleared")
        }
    }

    fun onOpened(med: Medicine) {
        viewModelScope.launch {
            medicineRepository.saveRecentMedicine(med.id, med.name, med.genericName, med.manufacturer)
        }
    }

    companion object {
        /** Debounce for the recents reorder after a medicine is opened. */
        private val RECENTS_REORDER_DEBOUNCE = 700.milliseconds

        /** Maximum number of recent medicines observed. */
        private const val RECENT_LIMIT = 20

        /** Hard cap on a voice-search session. */
        private const val VOICE_TIMEOUT_MS = 25_000L

        /** The "no medicine-form filter" chip label. */
        const val ALL_FORMS = "All"

        private val WHITESPACE = Regex("\\s+")

        /** Leading words skipped when grouping manufacturers by company. */
        private val LEADING_ARTICLES = setOf("the", "m/s", "m/s.")
    }
}
