/*
 * Filters the brands of one indication and lets the user add a brand to the prescription draft.
 * load starts two coroutines: one sets the name, generic list and tier lock once, and the other
 * keeps the latest unfiltered brand list and rebuilds the state on each repository emission. The
 * toggle and clear calls change a selection set and rerun recompute inside the same atomic update,
 * so options, selections and the shown list always agree. Toast messages go out through a buffered
 * channel.
 */
package com.tn.rxindexapp.presentation.screens.indications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.domain.model.toPrescriptionItem
import com.tn.rxindexapp.domain.repository.CatalogueSyncRepository
import com.tn.rxindexapp.domain.repository.IndicationRepository
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.util.dosageFormCategory
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * View-model for the brands of one indication.
 *
 * It observes every brand of the indication, builds two filter axes
 * (generic name + dosage-form category), and applies the selected filters to
 * the list the screen renders. The form counts follow the generic selection;
 * the generic counts always cover every brand.
 */
class IndicationBrandsViewModel(
    private val indicationRepository: IndicationRepository,
    private val store: RxDraftStore,
    private val catalogueSync: CatalogueSyncRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(IndicationBrandsState())
    val state: StateFlow<IndicationBrandsState> = _state.asStateFlow()

    /**
     * Received as a flow, so each message reaches one collector, and send does not suspend while
     * the buffer has room.
     */
    private val _toast = Channel<String>(Channel.BUFFERED)
    val toast: Flow<String> = _toast.receiveAsFlow()

    private var loaded = false
    /**
     * Read by recompute; a toggle made before the first emission works on this empty list.
     */
    private var allBrands: List<Medicine> = emptyList()

    fun load(indicationId: String) {
        // A second call, even with another id, returns at once, so the two collectors start only
        // once per view-model.
        if (loaded) return
        loaded = true
        viewModelScope.launch {
            val name = indicationRepository.indicationName(indicationId).orEmpty()
            val generics = indicationRepository.genericNamesForIndication(indicationId)
            val locked = catalogueSync.isBasicTier()
            _state.update { it.copy(name = name, generics = generics, locked = locked) }
        }
        viewModelScope.launch {
            indicationRepository.observeBrandsForIndication(indicationId).collect { brands ->
                allBrands = brands
                // Clears isLoading on the first emission and leaves it false for the rest.
                _state.update { it.recompute().copy(isLoading = false) }
            }
        }
    }

    fun toggleGeneric(value: String) {
        _state.update {
            // add returns false when the value is already present, so it is removed instead:
            // toggling "X" on {X} gives {}.
            val next = it.selectedGenerics.toMutableSet().apply { if (!add(value)) remove(value) }
            it.copy(selectedGenerics = next).recompute()
        }
    }

    fun toggleForm(value: String) {
        _state.update {
            val next = it.selectedForms.toMutableSet().apply { if (!add(value)) remove(value) }
            it.copy(selectedForms = next).recompute()
        }
    }

    fun clearFilters() {
        _state.update { it.copy(selectedGenerics = emptySet(), selectedForms = emptySet()).recompute() }
    }

    fun addToRx(med: Medicine) {
        store.addMedicine(med.toPrescriptionItem())
        viewModelScope.launch { _toast.send("Added ${med.name} to Rx") }
    }

    /** Rebuild the option lists + filtered list from [allBrands] and the current selection. */
    private fun IndicationBrandsState.recompute(): IndicationBrandsState {
        // Null and blank generic names are not counted, but those brands still show while no
        // generic is selected.
        val generics = allBrands.mapNotNull { it.genericName.norm() }
        // Example: generics A, A and b give A(2) then b(1); equal counts sort by label, ignoring
        // case.
        val genericOptions = generics.groupingBy { it }
            .eachCount()
            .map { (g, n) -> FilterOption(g, g, n) }
            .sortedWith(compareByDescending<FilterOption> { it.count }.thenBy { it.label.lowercase() })

        val genericSet = genericOptions.mapTo(HashSet()) { it.value }
        // Drops selected values that no longer occur in the data, for example after the brand list
        // changes.
        val activeGenerics = selectedGenerics.intersect(genericSet)

        // Brands after the generic filter — the basis for the Form counts.
        val brandsOfGenerics = allBrands
            .filter { activeGenerics.isEmpty() || it.genericName.norm() in activeGenerics }
        // Brands whose form maps to no category get no option, and they are hidden once any form
        // is selected.
        val formOptions = brandsOfGenerics.mapNotNull { dosageFormCategory(it.form) }
            .groupingBy { it }
            .eachCount()
            .map { (f, n) -> FilterOption(f, f, n) }
            .sortedWith(compareByDescending<FilterOption> { it.count }.thenBy { it.label.lowercase() })

        val formSet = formOptions.mapTo(HashSet()) { it.value }
        val activeForms = selectedForms.intersect(formSet)

        val filtered = brandsOfGenerics.filter {
            activeForms.isEmpty() || dosageFormCategory(it.form) in activeForms
        }.sortedWith(compareBy({ it.genericName?.lowercase().orEmpty() }, { it.name.lowercase() }))

        return copy(
            genericOptions = genericOptions,
            formOptions = formOptions,
            selectedGenerics = activeGenerics,
            selectedForms = activeForms,
            brands = filtered,
            totalCount = allBrands.size,
        )
    }

    /**
     * Trims the value and turns blank or null into null, so "  " and null count as the same
     * missing name.
     */
    private fun String?.norm(): String? = this?.trim()?.takeIf { it.isNotEmpty() }
}
