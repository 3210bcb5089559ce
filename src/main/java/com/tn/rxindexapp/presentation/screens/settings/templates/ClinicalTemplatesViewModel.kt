package com.tn.rxindexapp.presentation.screens.settings.templates

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateGroup
import com.tn.rxindexapp.domain.model.template.TemplateOrigin
import com.tn.rxindexapp.domain.model.template.TemplateSection
import com.tn.rxindexapp.domain.repository.ClinicalTemplateRepository
import com.tn.rxindexapp.domain.repository.MedicineRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.stateIn

/**
 * Backs the Clinical Templates catalogue — browse the grouped templates, edit one in
 * place, add or duplicate, hide / restore / delete, and reset an adapted built-in to its original.
 *
 * [templates] and [groups] mirror the repository; the medicine search serves the editor's Rx section.
 */
class ClinicalTemplatesViewModel(
    private val repository: ClinicalTemplateRepository,
    private val medicineRepository: MedicineRepository
) : ViewModel() {

    // ── Data ─────────────────────────────────────────────

    val templates: StateFlow<List<ClinicalTemplate>> = repository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * The editable Groups board — each group can be edited, hidden, deleted or duplicated like a
     * template, or added to.
     */
    val groups: StateFlow<List<TemplateGroup>> = repository.observeGroups()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // ── UI state ──────────────────────────────────────────

    private val _tab = MutableStateFlow(TemplateTab.TEMPLATES)
    val tab: StateFlow<TemplateTab> = _tab.asStateFlow()

    private val _section = MutableStateFlow(TemplateSection.INV)
    val section: StateFlow<TemplateSection> = _section.asStateFlow()

    /** Non-null while a template is on the editor panel — new (blank id) or being edited. */
    private val _draft = MutableStateFlow<ClinicalTemplate?>(null)
    val draft: StateFlow<ClinicalTemplate?> = _draft.asStateFlow()

    /** Non-null while a group is on the editor panel — new (blank id) or being edited. */
    private val _groupDraft = MutableStateFlow<TemplateGroup?>(null)
    val groupDraft: StateFlow<TemplateGroup?> = _groupDraft.asStateFlow()

    private val _confirm = MutableStateFlow<TemplateConfirm?>(null)
    val confirm: StateFlow<TemplateConfirm?> = _confirm.asStateFlow()

    private val _hiddenOpen = MutableStateFlow(false)
    val hiddenOpen: StateFlow<Boolean> = _hiddenOpen.asStateFlow()

    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    private val _medicineQuery = MutableStateFlow("")
    val medicineQuery: StateFlow<String> = _medicineQuery.asStateFlow()

    private val _medicineResults = MutableStateFlow<List<Medicine>>(emptyList())
    val medicineResults: StateFlow<List<Medicine>> = _medicineResults.asStateFlow()

    init {
        // Debounced medicine search for the editor's Rx section.
        viewModelScope.launch(Dispatchers.Default) {
            // collectLatest cancels a search still running when a newer query settles, so older
            // results never replace newer ones. A blank query gives an empty list without calling
            // the repository.
            _medicineQuery
                .debounce(250)
                .collectLatest { q ->
                    _medicineResults.value = if (q.isBlank()) emptyList() else search(q)
                }
        }
    }

    /**
     * Any response other than Success, or Success with null data, gives an empty list. Matches are
     * capped at the first 20.
     */
    private suspend fun search(q: String): List<Medicine> =
        (medicineRepository.searchMedicines(q) as? ApiResponse.Success)?.data?.take(20) ?: emptyList()

    fun onMedicineQueryChange(value: String) { _medicineQuery.value = value }
    /**
     * Results are also emptied here directly. When the query is already blank, setting it again
     * does not emit, and otherwise the debounce would hold the old list for 250 ms.
     */
    fun clearMedicineQuery() { _medicineQuery.value = ""; _medicineResults.value = emptyList() }

    // ── Navigation ───────────────────────────────────────

    fun selectTab(tab: TemplateTab) { _tab.value = tab }
    fun selectSection(section: TemplateSection) { _section.value = section }

    // ── Editor ───────────────────────────────────────────

    /** Open the editor panel on an existing template. */
    fun edit(template: ClinicalTemplate) { _draft.value = template }

    /** Open the editor on a blank template of the given section (blank [ClinicalTemplate.id] = new). */
    fun startNew(section: TemplateSection) {
        // The blank id marks this draft as new for save(). A new template starts as OWN with no
        // chips.
        _draft.value = ClinicalTemplate(
            id = "", section = section, name = "", lines = emptyList(),
            origin = TemplateOrigin.OWN
        )
    }

    /**
     * The medicine search is cleared too, so the next editor opens with no stale query or results.
     */
    fun cancelEdit() { _draft.value = null; clearMedicineQuery() }

    /** Save the editor template (blank id ⇒ add) and close the panel. */
    fun save(template: ClinicalTemplate) {
        // The toast is chosen from the id passed in, before the repository gets the template. For
        // a new template that id is blank.
        val isNew = template.id.isBlank()
        viewModelScope.launch {
            repository.save(template)
            // The section switches to the saved template's section so it is in view after saving,
            // even if another section was showing.
            _section.value = template.section
            _draft.value = null
            clearMedicineQuery()
            _toast.value = if (isNew) "Template added" else "Template saved"
        }
    }

    /** Clone a template into the user's own catalogue. */
    fun duplicate(template: ClinicalTemplate) {
        viewModelScope.launch {
            repository.duplicate(template)
            _toast.value = "Copied — now yours"
        }
    }

    // ── Groups ───────────────────────────────────────────

    /** Open the group editor on an existing group. */
    fun editGroup(group: TemplateGroup) { _groupDraft.value = group }

    /** Open the editor on a blank group (blank [TemplateGroup.id] = new). */
    fun startNewGroup() {
        // The blank id marks a new group for saveGroup(). It starts as OWN.
        _groupDraft.value = TemplateGroup(id = "", name = "", origin = TemplateOrigin.OWN)
    }

    fun cancelGroupEdit() { _groupDraft.value = null }

    /** Save the group (blank id ⇒ add) and close the panel. */
    fun saveGroup(group: TemplateGroup) {
        val isNew = group.id.isBlank()
        viewModelScope.launch {
            repository.saveGroup(group)
            _groupDraft.value = null
            _toast.value = if (isNew) "Group added" else "Group saved"
        }
    }

    /** Clone a group into the user's own board. */
    fun duplicateGroup(group: TemplateGroup) {
        viewModelScope.launch {
            repository.duplicateGroup(group)
            _toast.value = "Copied — now yours"
        }
    }

    // ── Confirm dialogs ──────────────────────────────────

    fun ask(confirm: TemplateConfirm) { _confirm.value = confirm }
    fun dismissConfirm() { _confirm.value = null }

    fun confirmPending() {
        // The pending action is read before launching, and the dialog is cleared only after the
        // repository call returns, so it stays up while the action runs.
        val pending = _confirm.value ?: return
        viewModelScope.launch {
            when (pending) {
                is TemplateConfirm.OfTemplate -> applyTo(pending.kind, pending.template)
                is TemplateConfirm.OfGroup -> applyTo(pending.kind, pending.group)
            }
            _confirm.value = null
        }
    }

    private suspend fun applyTo(kind: TemplateConfirmKind, t: ClinicalTemplate) = when (kind) {
        TemplateConfirmKind.HIDE -> {
            repository.hide(t)
            _toast.value = "${t.name} hidden"
        }
        TemplateConfirmKind.DELETE -> {
            repository.delete(t)
            _toast.value = "${t.name} deleted"
        }
        TemplateConfirmKind.RESET -> {
            repository.resetToOriginal(t)
            // If the editor was open on that template, close it.
            if (_draft.value?.builtInKey == t.builtInKey) _draft.value = null
            _toast.value = "Reset to the rxIndex version"
        }
    }

    private suspend fun applyTo(kind: TemplateConfirmKind, g: TemplateGroup) = when (kind) {
        TemplateConfirmKind.HIDE -> {
            repository.hideGroup(g)
            _toast.value = "${g.name} hidden"
        }
        TemplateConfirmKind.DELETE -> {
            repository.deleteGroup(g)
            _toast.value = "${g.name} deleted"
        }
        TemplateConfirmKind.RESET -> {
            repository.resetGroupToOriginal(g)
            // If the group editor was open on that group, close it.
            if (_groupDraft.value?.builtInKey == g.builtInKey) _groupDraft.value = null
            _toast.value = "Reset to the rxIndex version"
        }
    }

    // ── Hidden ──────────────────────────────────────────

    fun openHidden() { _hiddenOpen.value = true }
    fun closeHidden() { _hiddenOpen.value = false }

    fun restore(template: ClinicalTemplate) {
        viewModelScope.launch {
            repository.restore(template)
            _toast.value = "${template.name} restored"
        }
    }

    fun restoreGroup(group: TemplateGroup) {
        viewModelScope.launch {
            repository.restoreGroup(group)
            _toast.value = "${group.name} restored"
        }
    }

    /**
     * The UI must call this after showing a toast. A StateFlow does not emit a value equal to its
     * current one, so a repeat message like "Copied — now yours" would not show again.
     */
    fun consumeToast() { _toast.value = null }
}
