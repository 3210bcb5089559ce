package com.tn.rxindexapp.presentation.screens.settings.companies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueDao
import com.tn.rxindexapp.domain.model.CompanyPreference
import com.tn.rxindexapp.domain.model.PreferredCompany
import com.tn.rxindexapp.domain.repository.CompanyPreferenceRepository
import com.tn.rxindexapp.domain.repository.CompanySaveResult
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Trailing legal forms and trade descriptors, stripped to shorten a company name. */
private val LegalFormSuffix =
    Regex("""[ ,]+(PLC|Ltd\.?|Limited|Inc\.?|Co\.?)$""", RegexOption.IGNORE_CASE)
/**
 * Runs after LegalFormSuffix, so "Acme Pharma Ltd" becomes "Acme Pharma", then "Acme"; each
 * end-anchored pattern strips one suffix.
 */
private val DescriptorSuffix =
    Regex(
        """ +(Pharmaceuticals?|Pharma|Laboratories|Labs|Industries|Chemicals?)$""",
        RegexOption.IGNORE_CASE,
    )

/**
 * The trimmed, short form of a company name, without a trailing legal form or descriptor.
 */
internal fun String.shortCompanyName(): String {
    val stripped =
        trim()
            .replace(LegalFormSuffix, "")
            .replace(DescriptorSuffix, "")
            .trim()
    // A name that is nothing *but* suffixes shortens to blank — fall back to the trimmed name.
    return stripped.ifBlank { trim() }
}

/**
 * Drives the Preferred Companies editor. A thin seam over
 * [CompanyPreferenceRepository]: the repository owns the draft-vs-server model,
 * this class owns the UI state and the staged remove-undo.
 *
 * Catalogue search is read-only against the Room catalogue; [onQueryChange] is
 * fed every keystroke and a debounced collector runs the search.
 */
class PreferredCompaniesViewModel(
    private val repository: CompanyPreferenceRepository,
    private val catalogueDao: CatalogueDao,
    profileRepository: DoctorProfileRepository,
) : ViewModel() {

    /** Draft + base, shared while subscribed. */
    val preference: StateFlow<CompanyPreference> = repository.observe()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), CompanyPreference.EMPTY)

    /** Whether the user is signed in. */
    val signedIn: StateFlow<Boolean> = profileRepository.signedIn
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    // ── Add sheet ──────────────────────────────────────────────────────────
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    /** Bounded result window for the debounced query; empty for a blank query. */
    private val _results = MutableStateFlow<List<PreferredCompany>>(emptyList())
    val results: StateFlow<List<PreferredCompany>> = _results.asStateFlow()

    /** Rows matched for the query, capped at [RESULT_LIMIT] + 1 so the UI can tell
     *  when there are more matches than shown. */
    private val _matchCount = MutableStateFlow(0)
    val matchCount: StateFlow<Int> = _matchCount.asStateFlow()

    private val _suggestions = MutableStateFlow<List<PreferredCompany>>(emptyList())
    val suggestions: StateFlow<List<PreferredCompany>> = _suggestions.asStateFlow()

    private val _catalogueCount = MutableStateFlow(0)
    /** Active companies in the catalogue. */
    val catalogueCount: StateFlow<Int> = _catalogueCount.asStateFlow()

    // ── Save state ─────────────────────────────────────────────────────────
    private val _mode = MutableStateFlow<SaveMode>(SaveMode.Idle)
    val mode: StateFlow<SaveMode> = _mode.asStateFlow()

    /** Companies the last rejected save named that ARE in the draft. */
    private val _retired = MutableStateFlow<List<RetiredCompany>>(emptyList())
    val retired: StateFlow<List<RetiredCompany>> = _retired.asStateFlow()

    /** Id of the company just added. One-shot, consumed by [consumeFlash]. */
    private val _flash = MutableStateFlow<String?>(null)
    val flash: StateFlow<String?> = _flash.asStateFlow()

    private val _toast = MutableStateFlow<CompanyToast?>(null)
    val toast: StateFlow<CompanyToast?> = _toast.asStateFlow()
    /** Pending undo: the removed company and the index it vacated. Undo re-inserts
     *  it into the current draft. */
    private var undoable: Pair<Int, PreferredCompany>? = null

    init {
        viewModelScope.launch {
            _catalogueCount.value = catalogueDao.activeManufacturerCount()
            _suggestions.value = catalogueDao.busiestManufacturers(SUGGESTION_LIMIT)
                .map { PreferredCompany(id = it.id, name = it.name) }
        }
        viewModelScope.launch { repository.pull() }
        // Debounced search; a newer query cancels the running one.
        viewModelScope.launch(Dispatchers.Default) {
            // 180 ms after the last keystroke, the search runs off the main thread. collectLatest
            // cancels a search still running when a newer query arrives.
            _query.debounce(180).collectLatest { runSearch(it) }
        }
    }

    private suspend fun runSearch(raw: String) {
        val q = raw.trim()
        // A blank or whitespace-only query clears the results without calling the DAO.
        if (q.isEmpty()) {
            _results.value = emptyList()
            _matchCount.value = 0
            return
        }
        // One extra row tells whether more matches exist than are shown.
        val rows = catalogueDao.searchManufacturers(q, RESULT_LIMIT + 1)
        // With RESULT_LIMIT 40, 41 rows means more matches exist. matchCount is then 41 while
        // results shows 40.
        _matchCount.value = rows.size
        _results.value = rows.take(RESULT_LIMIT)
            .map { PreferredCompany(id = it.id, name = it.name) }
    }

    fun onQueryChange(value: String) { _query.value = value }
    fun clearQuery() { _query.value = "" }

    // ── Draft edits ────────────────────────────────────────────────────────
    /** Appends the company unless the list is full or already holds it. */
    fun add(company: PreferredCompany) {
        val now = preference.value
        // Duplicates are detected by id, not by name. The snapshot taken here is what the new list
        // is built from.
        if (now.isFull || now.companies.any { it.id == company.id }) return
        viewModelScope.launch {
            repository.setCompanies(now.companies + company)
            _flash.value = company.id
        }
    }

    fun consumeFlash() { _flash.value = null }

    fun remove(company: PreferredCompany) {
        val now = preference.value
        val index = now.companies.indexOfFirst { it.id == company.id }
        if (index < 0) return
        viewModelScope.launch {
            repository.setCompanies(now.companies.filterNot { it.id == company.id })
            // This is set only after the draft has been written, so undo can only re-insert a
            // company that was actually removed.
            undoable = index to company
            _toast.value = CompanyToast(
                message = "${company.name.shortCompanyName()} removed",
                canUndo = true,
            )
        }
    }

    fun undoRemove() {
        val (index, company) = undoable ?: return
        // Cleared before the relaunch so a repeated undo tap cannot insert the company twice.
        undoable = null
        _toast.value = null
        viewModelScope.launch {
            val list = preference.value.companies.toMutableList()
            // The draft may have shrunk since the removal, so the old index is clamped to 0..size.
            // For example, index 5 in a 3-item list becomes 3, which appends, and add() does not
            // throw.
            list.add(index.coerceIn(0, list.size), company)
            repository.setCompanies(list)
        }
    }

    fun consumeToast() {
        _toast.value = null
        // Once the toast is gone, the removal can no longer be undone.
        undoable = null
    }

    fun move(from: Int, to: Int) {
        val list = preference.value.companies.toMutableList()
        if (from !in list.indices || to !in list.indices || from == to) return
        // `to` is the company's position after the move. For example, moving 0 to 2 on [A, B, C]
        // gives [B, C, A].
        list.add(to, list.removeAt(from))
        viewModelScope.launch { repository.setCompanies(list) }
    }

    fun setBoostOn(on: Boolean) {
        viewModelScope.launch { repository.setBoostOn(on) }
    }

    fun discard() {
        viewModelScope.launch { repository.discard() }
    }

    /** Saves the draft. A stale rejection surfaces the draft's invalid companies as
     *  retired rows; offline leaves the mode at Offline. */
    fun save() {
        // Saving is set before the coroutine starts, so a second tap arriving while a save is in
        // flight returns here instead of starting another save.
        if (_mode.value == SaveMode.Saving) return
        _mode.value = SaveMode.Saving
        viewModelScope.launch {
            when (val result = repository.save()) {
                is CompanySaveResult.Saved -> {
                    _retired.value = emptyList()
                    _mode.value = SaveMode.Idle
                }
                is CompanySaveResult.Stale -> {
                    val list = preference.value.companies
                    // Ids the server named that are no longer in the draft are skipped. The index
                    // stored is 1-based, so the draft's first company is reported as 1.
                    _retired.value = result.invalidIds.mapNotNull { id ->
                        list.indexOfFirst { it.id == id }.takeIf { it >= 0 }?.let { i ->
                            RetiredCompany(company = list[i], rank = i + 1)
                        }
                    }
                    _mode.value = SaveMode.Idle
                }
                is CompanySaveResult.Offline -> _mode.value = SaveMode.Offline
                is CompanySaveResult.SignedOut -> _mode.value = SaveMode.Idle
            }
        }
    }

    /** Drops the retired companies from the draft, then saves. */
    fun dropRetiredAndSave() {
        val ids = _retired.value.map { it.company.id }.toSet()
        // Without retired rows there is nothing to drop, and no save is started.
        if (ids.isEmpty()) return
        viewModelScope.launch {
            // save() is called after setCompanies inside the same coroutine, so it saves the
            // filtered draft.
            repository.setCompanies(preference.value.companies.filterNot { it.id in ids })
            _retired.value = emptyList()
            save()
        }
    }

    /** Dismiss the retired rows without changing the draft. */
    fun dismissRetired() { _retired.value = emptyList() }

    private companion object {
        /** Results shown for a query. */
        const val RESULT_LIMIT = 40
        const val SUGGESTION_LIMIT = 8
    }
}
