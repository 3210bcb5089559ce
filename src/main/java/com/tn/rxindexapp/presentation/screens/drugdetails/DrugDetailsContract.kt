/*
 * Declares the intents, state and one-shot effects for the drug details screen under the base MVI
 * marker interfaces. A new State starts in Loading, with indications collapsed, nothing saved or
 * enriching, and the SEARCH navigation item selected. Load progress lives in the nested
 * DrugDetailsState, while the toggles sit beside it as plain flags.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails

import com.tn.rxindexapp.domain.model.DrugDetails
import com.tn.rxindexapp.domain.model.NavigationItem
import com.tn.rxindexapp.presentation.base.MviEffect
import com.tn.rxindexapp.presentation.base.MviIntent
import com.tn.rxindexapp.presentation.base.MviState

/**
 * MVI Contract for the drug details screen
 * Defines Intent, State, and Effect for drug details screen
 */
object DrugDetailsContract {

    /**
     * Intent - User actions and events
     */
    sealed class Intent : MviIntent {
        /**
         * Carries the drug id as a String; the other drug actions below name no id.
         */
        data class LoadDrugDetails(val drugId: String) : Intent()
        data object ToggleIndicationsExpanded : Intent()
        data object AddToPrescription : Intent()
        data object ShowBrandAlternatives : Intent()
        data object ToggleSaveDrug : Intent()
        data class NavigationItemSelected(val item: NavigationItem) : Intent()
        data object NavigateBack : Intent()
        /**
         * Unlike LoadDrugDetails, this intent takes no id.
         */
        data object RetryLoadDrugDetails : Intent()
    }

    /**
     * State - UI state representation
     */
    data class State(
        val drugDetailsState: DrugDetailsState = DrugDetailsState.Loading,
        val isIndicationsExpanded: Boolean = false,
        val isSaved: Boolean = false,
        val isEnriching: Boolean = false,
        val selectedNavigationItem: NavigationItem = NavigationItem.SEARCH
    ) : MviState

    /**
     * Sealed class for drug details loading states
     */
    sealed class DrugDetailsState {
        data object Loading : DrugDetailsState()
        /**
         * Only this case holds a DrugDetails; Loading and Error hold no drug.
         */
        data class Success(val drug: DrugDetails) : DrugDetailsState()
        /**
         * Carries only a text message, not an exception.
         */
        data class Error(val message: String) : DrugDetailsState()
    }

    /**
     * Effect - One-time side effects
     */
    sealed class Effect : MviEffect {
        data object NavigateBack : Effect()
        /**
         * Both navigation effects carry the drug id as a String.
         */
        data class NavigateToAddPrescription(val drugId: String) : Effect()
        data class NavigateToBrandAlternatives(val drugId: String) : Effect()
        data class NavigateToSection(val item: NavigationItem) : Effect()
        /**
         * ShowToast and ShowError have the same shape, a single message string.
         */
        data class ShowToast(val message: String) : Effect()
        data class ShowError(val message: String) : Effect()
    }
}
