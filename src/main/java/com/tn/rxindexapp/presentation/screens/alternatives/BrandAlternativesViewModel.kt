/*
 * Drives the brand-alternatives screen by loading a reference medicine by id, splitting its
 * generic name into ingredient and strength, then loading other brands with that ingredient and
 * publishing them sorted by brand name. The drug id lives in the SavedStateHandle, so the init
 * block, Retry and later loads reuse the last id stored. Intents lead to a load, a local sort
 * flip, or a one-shot navigation effect.
 */
package com.tn.rxindexapp.presentation.screens.alternatives

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.repository.MedicineRepository
import com.tn.rxindexapp.presentation.base.MviViewModel
import com.tn.rxindexapp.presentation.screens.alternatives.BrandAlternativesContract.Effect
import com.tn.rxindexapp.presentation.screens.alternatives.BrandAlternativesContract.Intent
import com.tn.rxindexapp.presentation.screens.alternatives.BrandAlternativesContract.LoadState
import com.tn.rxindexapp.presentation.screens.alternatives.BrandAlternativesContract.State
import kotlinx.coroutines.launch

class BrandAlternativesViewModel(
    private val medicineRepository: MedicineRepository,
    private val savedStateHandle: SavedStateHandle,
) : MviViewModel<State, Intent, Effect>() {

    /**
     * Loads at once when the handle already carries a drug id; without one the state stays initial
     * until a LoadAlternatives intent arrives.
     */
    init {
        savedStateHandle.get<String>(KEY_DRUG_ID)?.let { drugId ->
            loadAlternatives(drugId)
        }
    }

    override fun createInitialState(): State = State()

    override fun handleEvent(event: Intent) {
        when (event) {
            is Intent.LoadAlternatives -> loadAlternatives(event.drugId)
            Intent.ToggleSortOrder -> toggleSortOrder()
            is Intent.BrandClicked -> setEffect { Effect.NavigateToDrugDetails(event.drugId) }
            Intent.NavigateBack -> setEffect { Effect.NavigateBack }
            Intent.Retry -> {
                // Reloads the id the last load stored; if none was ever stored, Retry does
                // nothing.
                savedStateHandle.get<String>(KEY_DRUG_ID)?.let { drugId ->
                    loadAlternatives(drugId)
                }
            }
        }
    }

    private fun loadAlternatives(drugId: String) {
        // Storing the id before launching is what lets Retry and the init block find it later.
        savedStateHandle[KEY_DRUG_ID] = drugId
        viewModelScope.launch {
            // Only loadState changes here, so the previous genericName, strength and brands stay
            // in the state until a Success replaces them.
            setState { copy(loadState = LoadState.Loading) }

            when (val reference = medicineRepository.getMedicineById(drugId)) {
                is ApiResponse.Success -> {
                    val referenceDrug = reference.data
                    val genericName = referenceDrug.genericName.orEmpty()
                    // For example "Paracetamol 500 mg" gives ingredient "Paracetamol" and strength
                    // "500 mg".
                    val (ingredient, strength) = splitGenericAndStrength(genericName)

                    // Without an ingredient there is nothing to look up alternatives for
                    if (ingredient.isBlank()) {
                        setState {
                            copy(
                                loadState = LoadState.Success,
                                genericName = genericName,
                                strength = strength,
                                brands = emptyList(),
                            )
                        }
                        return@launch
                    }

                    when (val alternatives = medicineRepository.getBrandAlternatives(ingredient, drugId)) {
                        is ApiResponse.Success -> {
                            // Sorting ignores case, so "aspirin" comes before "Bayer"; sortOrder
                            // is reset to ASCENDING to match this freshly sorted list.
                            val brands = alternatives.data.map { it.toBrandAlternative() }
                                .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.brandName })
                            setState {
                                copy(
                                    loadState = LoadState.Success,
                                    genericName = ingredient,
                                    strength = strength,
                                    brands = brands,
                                    sortOrder = SortOrder.ASCENDING,
                                )
                            }
                        }

                        is ApiResponse.Error -> {
                            setState { copy(loadState = LoadState.Error(alternatives.message)) }
                        }

                        else -> {
                            // Responses that are neither Success nor Error get this fixed message.
                            setState { copy(loadState = LoadState.Error("Failed to load alternatives")) }
                        }
                    }
                }

                is ApiResponse.Error -> {
                    // A failed reference lookup ends the load here, so alternatives are never
                    // requested.
                    setState { copy(loadState = LoadState.Error(reference.message)) }
                }

                else -> {
                    setState { copy(loadState = LoadState.Error("Failed to load drug")) }
                }
            }
        }
    }

    /**
     * Relies on brands already being sorted in the current order, so reversing yields the opposite
     * order without sorting again.
     */
    private fun toggleSortOrder() {
        setState {
            val newOrder = if (sortOrder == SortOrder.ASCENDING) {
                SortOrder.DESCENDING
            } else {
                SortOrder.ASCENDING
            }
            // Flipping the order just reverses the current list
            copy(
                sortOrder = newOrder,
                brands = brands.reversed(),
            )
        }
    }

    companion object {
        /**
         * Shared key under which the current drug id is read and written.
         */
        private const val KEY_DRUG_ID = "drug_id"
    }
}
