/*
 * Declares the brand alternatives screen's input, state and output types: intents carry user
 * actions in, State holds what is shown, and Effect carries one-time navigation or toast events
 * out. A fresh State starts in Loading with empty names, no brands and ascending order.
 */
package com.tn.rxindexapp.presentation.screens.alternatives

import com.tn.rxindexapp.presentation.base.MviEffect
import com.tn.rxindexapp.presentation.base.MviIntent
import com.tn.rxindexapp.presentation.base.MviState

/**
 * MVI Contract for Brand Alternatives screen
 */
object BrandAlternativesContract {

    /**
     * User intents/actions
     */
    sealed class Intent : MviIntent {
        data class LoadAlternatives(val drugId: String) : Intent()
        /**
         * Carries no payload, so the next order has to be worked out from State.sortOrder.
         */
        data object ToggleSortOrder : Intent()
        data class BrandClicked(val drugId: String) : Intent()
        data object NavigateBack : Intent()
        /**
         * Carries no drug id, and State keeps none, so the id to reload must come from outside
         * these types.
         */
        data object Retry : Intent()
    }

    /**
     * UI State
     */
    data class State(
        val loadState: LoadState = LoadState.Loading,
        val genericName: String = "",
        val strength: String = "",
        val brands: List<BrandAlternative> = emptyList(),
        val sortOrder: SortOrder = SortOrder.ASCENDING
    ) : MviState

    /**
     * Loading states
     */
    sealed class LoadState {
        data object Loading : LoadState()
        data object Success : LoadState()
        /**
         * Keeps its message inside State, unlike ShowToast, which is delivered once.
         */
        data class Error(val message: String) : LoadState()
    }

    /**
     * One-time effects
     */
    sealed class Effect : MviEffect {
        data class NavigateToDrugDetails(val drugId: String) : Effect()
        /**
         * Separate from Intent.NavigateBack despite the shared simple name, so references need the
         * outer class as qualifier.
         */
        data object NavigateBack : Effect()
        data class ShowToast(val message: String) : Effect()
    }
}
