package com.tn.rxindexapp.presentation.screens.builder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.model.AgeUnit
import com.tn.rxindexapp.domain.model.CompanyPreference
import com.tn.rxindexapp.domain.model.Gender
import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.domain.model.MedicineRequestOutcome
import com.tn.rxindexapp.domain.model.Prescription
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.SafetyAlert
import com.tn.rxindexapp.domain.model.toCatalogueMedicine
import com.tn.rxindexapp.domain.model.cost.RxCostEstimate
import com.tn.rxindexapp.domain.model.cost.estimateRxCost
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.domain.model.dosing.recentRegimensFor
import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateGroup
import com.tn.rxindexapp.domain.model.template.TemplateSection
import com.tn.rxindexapp.domain.repository.CatalogueSyncRepository
import com.tn.rxindexapp.domain.repository.ClinicalTemplateRepository
import com.tn.rxindexapp.domain.repository.CompanyPreferenceRepository
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.InvestigationRepository
import com.tn.rxindexapp.domain.repository.MedicineRepository
import com.tn.rxindexapp.domain.repository.MedicineSuggestionRepository
import com.tn.rxindexapp.domain.repository.PrescriptionRepository
import com.tn.rxindexapp.domain.review.ReviewGate
import com.tn.rxindexapp.domain.review.ReviewLauncher
import com.tn.rxindexapp.domain.review.ReviewTrigger
import com.tn.rxindexapp.domain.usecase.CheckPrescriptionSafetyUseCase
import com.tn.rxindexapp.presentation.common.RxDocStamp
import com.tn.rxindexapp.presentation.screens.builder.clinical.ClinId
import com.tn.rxindexapp.presentation.screens.builder.clinical.clinId

import java.util.LinkedHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Drives the prescription builder screen. The prescription fields and lines live in the shared
 * [RxDraftStore]; this ViewModel owns the medicine-search query/results, the "suggested +
 * most-prescribed" lists, the cost estimate, safety alerts and the explicit draft save ([saveDraft]).
 */
class RxBuilderViewModel(
    private val store: RxDraftStore,
    private val medicineRepository: MedicineRepository,
    private val prescriptionRepository: PrescriptionRepository,
    private val profileRepository: DoctorProfileRepository,
    private val suggestionRepository: MedicineSuggestionRepository,
    private val investigationRepository: InvestigationRepository,
    private val templateRepository: ClinicalTemplateRepository,
    private val checkSafety: CheckPrescriptionSafetyUseCase,
    private val reviewGate: ReviewGate,
    private val reviewLauncher: ReviewLauncher,
    private val companyPreferenceRepository: CompanyPreferenceRepository,
    private val catalogueSync: CatalogueSyncRepository
) : ViewModel() {

    val draft: StateFlow<BuilderState> = store.state

    // Stamped once per ViewModel.
    val rxId: String = RxDocStamp.rxId()
    val date: String = RxDocStamp.date()

    // Safety alerts are recomputed whenever the draft changes.
    val alerts: StateFlow<List<SafetyAlert>> = store.state
        .map { checkSafety(it.medicines) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // ── Cost estimator ──────────────────────────────────────────────────────
    // Priced from the repository's brand prices; stays empty while the catalogue is in its
    // unverified tier.
    val cost: StateFlow<RxCostEstimate> = store.state
        .map { it.medicines }
        .distinctUntilChanged()
        .mapLatest { medicines ->
            when {
                medicines.isEmpty() -> RxCostEstimate.EMPTY
                // The tier is checked on every change to the medicines list, so a tier change
                // takes effect on the next edit.
                catalogueSync.isUnverifiedTier() -> RxCostEstimate.EMPTY
                else -> {
                    // Only database lines carry ids to price, but the full list still goes to
                    // estimateRxCost.
                    val brandIds = medicines.filterIsInstance<PrescriptionItem.DatabaseMedicine>()
                        .map { it.medicineId }
                    estimateRxCost(medicines, medicineRepository.brandPrices(brandIds))
                }
            }
        }
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), RxCostEstimate.EMPTY)

    // Signed-in flag for the view.
    val signedIn: StateFlow<Boolean> = profileRepository.signedIn
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    // ── Saved templates (quick-add chips) ───────────────────────────────────
    private val allTemplates: StateFlow<List<ClinicalTemplate>> = templateRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val templatesBySection: StateFlow<Map<TemplateSection, List<ClinicalTemplate>>> = allTemplates
        .map { templates -> templates.groupBy { it.section } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    // ── Template groups (bundles — fill several sections in one tap) ────────
    val groups: StateFlow<List<TemplateGroup>> = templateRepository.observeGroups()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // ── medicine search ─────────────────────────────────────────────────────
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    private val _results = MutableStateFlow<List<Medicine>>(emptyList())
    val results: StateFlow<List<Medicine>> = _results.asStateFlow()

    // ── company preference ──────────────────────────────────────────────────
    // The company preference feeds the search ranking when its boost is on.
    val companyPreference: StateFlow<CompanyPreference> = companyPreferenceRepository.observe()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), CompanyPreference.EMPTY)

    // ── most-prescribed / suggested (derived from local history) ────────────
    private val savedPrescriptions = prescriptionRepository.observePrescriptions()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _frequent = MutableStateFlow<List<Medicine>>(emptyList())
    val frequent: StateFlow<List<Medicine>> = _frequent.asStateFlow()

    // ── transient confirmations ─────────────────────────────────────────────
    // Medicine-added / "reported to the database" / "linked to an existing entry".
    private val _toast = Channel<String>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each message to one collector only, so a toast is shown once.
     */
    val toast: Flow<String> = _toast.receiveAsFlow()

    private val suggested = MutableStateFlow<List<Medicine>>(emptyList())

    // ── investigations ──────────────────────────────────────────────────────
    private val _popularInvestigations = MutableStateFlow<List<String>>(emptyList())
    val popularInvestigations: StateFlow<List<String>> = _popularInvestigations.asStateFlow()

    // Count of non-draft prescriptions last seen by maybeRequestReview. -1 = not primed yet — the
    // first read only records the baseline.
    private var finishedSeen = -1

    init {
        // Suggested = a slice of the catalogue.
        viewModelScope.launch(Dispatchers.Default) {
            val r = medicineRepository.getAllMedicines()
            // Duplicate ids are removed before taking the first 20.
            if (r is ApiResponse.Success) suggested.value = r.data.distinctBy { it.id }.take(20)
        }
        // Most-prescribed, recomputed from local history whenever it changes.
        viewModelScope.launch(Dispatchers.Default) {
            // With no local history the catalogue slice stands in. Both sources are StateFlows, so
            // combine emits at once with their current values.
            savedPrescriptions.combine(suggested) { rx, sugg -> mostPrescribed(rx).ifEmpty { sugg } }
                .collectLatest { _frequent.value = withCatalogueDetails(it) }
        }
        // Catalogue search, re-run when the query or the company preference changes.
        viewModelScope.launch(Dispatchers.Default) {
            // A 250 ms debounce spaces out typed queries. A preference change also re-runs the
            // search, and collectLatest cancels a search still in flight.
            _query.debounce(250).combine(companyPreference) { q, pref -> q to pref }.collectLatest { (q, pref) ->
                _results.value = if (q.isBlank()) emptyList() else withCatalogueDetails(search(q, pref))
            }
        }
        // Warm the investigation autocomplete table.
        viewModelScope.launch(Dispatchers.Default) {
            investigationRepository.warmUp()
            // The popular list is read only after warmUp returns.
            _popularInvestigations.value = investigationRepository.popular()
        }
    }

    fun searchInvestigations(query: String): List<String> = investigationRepository.search(query)

    private suspend fun withCatalogueDetails(meds: List<Medicine>): List<Medicine> = meds.map { med ->
        val form = med.form
        // A catalogue lookup happens only when form is missing or blank. If the lookup fails, the
        // entry is kept as it was.
        if (!form.isNullOrBlank()) med
        else when (val r = medicineRepository.getMedicineById(med.id)) {
            is ApiResponse.Success -> r.data
            else -> med
        }
    }

    private fun mostPrescribed(prescriptions: List<Prescription>): List<Medicine> {
        data class Stat(var med: Medicine, var count: Int, var lastUsed: Long)
        val byName = LinkedHashMap<String, Stat>()
        for (rx in prescriptions) {
            for (m in rx.medicines) {
                val database = m as? PrescriptionItem.DatabaseMedicine
                // Database lines are keyed by medicineId. Custom lines, or database lines with a
                // blank id, are keyed by lowercased name, so "Napa" and "napa" count together.
                val key = database?.medicineId?.takeIf { it.isNotBlank() } ?: m.name.lowercase()
                val candidate = m.toCatalogueMedicine()
                val stat = byName[key]
                if (stat == null) {
                    byName[key] = Stat(candidate, 1, rx.updatedAt)
                } else {
                    stat.count++
                    if (rx.updatedAt > stat.lastUsed) {
                        stat.lastUsed = rx.updatedAt
                        stat.med = candidate
                    }
                }
            }
        }
        // Sorted by use count, then by most recent use. If two keys give medicines with the same
        // id, distinctBy keeps the higher-ranked one before the cap of 20.
        return byName.values.sortedWith(compareByDescending<Stat> { it.count }.thenByDescending { it.lastUsed })
            .map { it.med }
            .distinctBy { it.id }
            .take(20)
    }

    private suspend fun search(q: String, pref: CompanyPreference): List<Medicine> {
        val preferred = if (pref.boostOn) pref.companies.map { it.id } else emptyList()
        return when (val r = medicineRepository.searchMedicinesForPrescribing(q, preferred)) {
            is ApiResponse.Success -> r.data.distinctBy { it.id }.take(20)
            else -> emptyList()
        }
    }

    // ── company preference actions ──────────────────────────────────────────
    fun setCompanyBoost(on: Boolean) {
        viewModelScope.launch { companyPreferenceRepository.setBoostOn(on) }
    }

    // ── search ──────────────────────────────────────────────────────────────
    fun onQueryChange(value: String) { _query.value = value }
    /**
     * Results are emptied right away rather than after the debounce delay.
     */
    fun clearQuery() { _query.value = ""; _results.value = emptyList() }

    // ── header fields (delegate to the shared store) ────────────────────────
    fun onNameChange(v: String) { store.setPatientName(v) }
    fun onAgeChange(v: String) { store.setAge(v) }
    fun onAgeUnitChange(v: AgeUnit) { store.setAgeUnit(v) }
    fun onGenderChange(v: Gender) { store.setGender(v) }
    fun onWeightChange(v: String) { store.setWeight(v) }
    fun onAllergiesChange(v: String) { store.setAllergies(v) }

    // ── clinical findings (editor + templates mutate through these) ─────────────
    fun addClinLine(id: ClinId, text: String) = store.addClinLine(id, text)
    fun addClinLines(id: ClinId, lines: List<String>) = store.addClinLines(id, lines)
    fun removeClinLine(id: ClinId, index: Int) = store.removeClinLine(id, index)
    fun removeClinText(id: ClinId, text: String) = store.removeClinText(id, text)
    fun setClinLine(id: ClinId, index: Int, text: String) = store.setClinLine(id, index, text)
    fun clearClin(id: ClinId) = store.clearClin(id)
    fun setVital(key: String, value: String) = store.setVital(key, value)
    fun setFollowUpWhen(whenKey: String) { store.setFollowUpWhen(whenKey) }
    fun setFollowUpDate(isoDate: String) { store.setFollowUpDate(isoDate) }
    fun setFollowUpNote(note: String) { store.setFollowUpNote(note) }
    fun resetClinical() = store.resetClinical()

    // ── templates: one tap fills a section (free-text lines or own prescription items) ──
    fun applyTemplate(template: ClinicalTemplate) {
        if (template.section.isMedicine) {
            template.medicines.forEach { store.addMedicine(it.toPrescriptionItem()) }
        } else {
            store.addClinLines(template.section.clinId(), template.lines)
        }
        // The template is already applied at this point. A failure to bump its use count is
        // ignored so it cannot undo or crash the tap.
        viewModelScope.launch { runCatching { templateRepository.bumpUses(template) } }
    }

    // Fills the group's resolved member templates into the draft and bumps the group's use count.
    fun applyGroup(group: TemplateGroup) {
        // Members are resolved against the template list as last emitted.
        store.applyGroup(group, group.resolve(allTemplates.value))
        // As with templates, a failed use-count bump is swallowed.
        viewModelScope.launch { runCatching { templateRepository.bumpGroupUses(group) } }
    }

    // Recent regimens used for this medicine (DatabaseMedicine items only), scanned from the saved list.
    fun recentDosesFor(item: PrescriptionItem): List<Regimen> {
        // Custom lines, or database lines with a blank id, have no history key, so they get no
        // suggestions.
        val medicineId = (item as? PrescriptionItem.DatabaseMedicine)?.medicineId?.takeIf { it.isNotBlank() }
            ?: return emptyList()
        return recentRegimensFor(medicineId, savedPrescriptions.value)
    }

    // ── draft medicines ─────────────────────────────────────────────────────
    fun addMedicine(item: PrescriptionItem) {
        store.addMedicine(item)
        // send suspends, so it runs in a coroutine. The buffered channel holds messages until the
        // view collects them.
        viewModelScope.launch { _toast.send("Added ${item.name}") }
    }
    fun updateMedicine(item: PrescriptionItem) = store.updateMedicine(item)
    fun removeMedicine(id: String) = store.removeMedicine(id)

    /**
     * For a signed-in doctor who asked to add a custom medicine ([requestAdd]), files a request for it:
     *  - already in the database → the line is linked to the existing entry;
     *  - filed → the line stays custom and keeps the request id;
     *  - unavailable → the line is returned unchanged.
     */
    suspend fun resolveCustomMedicine(item: PrescriptionItem, requestAdd: Boolean): PrescriptionItem {
        // Nothing is filed unless the doctor asked, signedIn.value is true and the line is
        // custom. In every other case the item comes back unchanged.
        if (!requestAdd || !signedIn.value || item !is PrescriptionItem.CustomMedicine) return item
        val outcome = suggestionRepository.requestMedicine(
            item.name,
            item.genericName,
            item.strength,
            item.form
        )
        // The confirmation is sent first. The returned line is then built from the same outcome.
        when (outcome) {
            is MedicineRequestOutcome.Filed ->
                _toast.send(
                    if (outcome.pendingUpload) "Added — we'll report it when you're back online"
                    else "Added — we'll add it to the database"
                )
            is MedicineRequestOutcome.AlreadyExists ->
                _toast.send("Found in the database — linked to ${outcome.name}")
            MedicineRequestOutcome.Unavailable -> {}
        }
        // A line that already exists becomes a database line. It keeps the doctor's generic name,
        // regimen and notes. Strength and form fall back to the typed values when the database
        // gives none.
        return when (outcome) {
            is MedicineRequestOutcome.Filed ->
                item.copy(medicineRequestId = outcome.requestId)
            is MedicineRequestOutcome.AlreadyExists -> PrescriptionItem.DatabaseMedicine(
                medicineId = outcome.brandUuid,
                name = outcome.name,
                genericName = item.genericName,
                strength = outcome.strength ?: item.strength,
                form = outcome.dosageForm ?: item.form,
                regimen = item.regimen,
                notes = item.notes
            )
            MedicineRequestOutcome.Unavailable -> item
        }
    }

    // ── "Can't find it?" ────────────────────────────────────────────────────
    fun suggestMedicine(term: String, details: String? = null) {
        val query = term.trim()
        // A blank or whitespace-only term is dropped without a repository call.
        if (query.isBlank()) return
        viewModelScope.launch {
            // Details are trimmed and a blank becomes null. Errors are caught and shown as a toast
            // instead of being thrown.
            runCatching { suggestionRepository.suggest(query, details?.trim()?.ifBlank { null }) }
                .onSuccess { _toast.send("Thanks — we'll add it to the database") }
                .onFailure { _toast.send("Couldn't save suggestion") }
        }
    }

    // ── in-app review, after a prescription completes ───────────────────────────────────────
    // Asks for a review only when the count of non-draft prescriptions has advanced since the
    // count last seen, and the review gate allows it.
    fun maybeRequestReview() {
        viewModelScope.launch {
            val finished = prescriptionRepository.countExcludingDrafts()
            // The first call after construction only primes finishedSeen from -1 to the current
            // count. A later call asks only if the count has grown, e.g. seen 4 and now 5.
            val advanced = finishedSeen >= 0 && finished > finishedSeen
            // The baseline moves forward before the gate is checked. A refused or failed launch
            // therefore will not be retried for the same count.
            finishedSeen = finished
            if (!advanced) return@launch
            if (reviewGate.shouldRequestReview(ReviewTrigger.PRESCRIPTION_FINISHED, finished) &&
                reviewLauncher.launch()
            ) {
                // Recorded only when the launcher reports success.
                reviewGate.onReviewRequested()
            }
        }
    }

    // ── explicit, local-only draft save ─────────────────────────────────────
    fun saveDraft() {
        viewModelScope.launch {
            // The active chamber comes from the first profile emission at save time, not from a
            // value kept by this ViewModel.
            val active = profileRepository.observeProfile().first().activeChamberId
            // The state is read once, so markSaved receives exactly the snapshot that was written.
            // Edits made while the save is suspended stay unsaved.
            val saveState = store.state.value
            val rx = store.toPrescription(saveState).copy(chamberId = active)
            val response = prescriptionRepository.savePrescription(rx, localOnly = true)
            if (response is ApiResponse.Success) {
                store.markSaved(rx.id, saveState)
                _toast.send("Draft saved on this device")
            } else {
                _toast.send("Couldn't save draft")
            }
        }
    }
}
