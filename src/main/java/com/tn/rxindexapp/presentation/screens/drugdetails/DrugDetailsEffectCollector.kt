/*
 * Turns each one-shot effect from the drug details screen into an action: adding the loaded drug
 * to the draft store, opening brand alternatives, going back, switching sections or setting the
 * toast text. The screen state is read only for the add, at the moment the effect arrives. Going
 * back uses the onDismiss callback when one is given and otherwise pops the navigation stack.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.tn.rxindexapp.domain.model.NavigationItem
import com.tn.rxindexapp.domain.model.toPrescriptionItem
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.navigation.switchToTab
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import kotlinx.coroutines.flow.FlowCollector

class DrugDetailsEffectCollector(
    private val store: RxDraftStore,
    private val navController: NavController,
    private val onDismiss: (() -> Unit)?,
    private val state: State<DrugDetailsContract.State>,
    private var toastMsg: MutableState<String?>
) : FlowCollector<DrugDetailsContract.Effect> {
    override suspend fun emit(value: DrugDetailsContract.Effect) {
        when (value) {
            is DrugDetailsContract.Effect.NavigateToAddPrescription -> {
                val s = state.value.drugDetailsState
                // When details are still loading or failed to load, this check drops the add
                // effect, so nothing is stored and no toast is shown.
                if (s is DrugDetailsContract.DrugDetailsState.Success) {
                    store.addMedicine(s.drug.toDraftMedicine().toPrescriptionItem())
                    toastMsg.value = "Added ${s.drug.brandName} to Rx"
                }
            }

            is DrugDetailsContract.Effect.NavigateToBrandAlternatives -> {
                navController.navigate(Screen.BrandAlternatives.createRoute(value.drugId)) {
                    // launchSingleTop stops a repeated tap from stacking a second copy of the
                    // alternatives screen when that route is already on top.
                    launchSingleTop = true
                }
            }

            is DrugDetailsContract.Effect.NavigateBack -> {
                if (onDismiss != null) onDismiss() else navController.navigateUp()
            }


            is DrugDetailsContract.Effect.ShowToast -> toastMsg.value = value.message
            is DrugDetailsContract.Effect.ShowError -> toastMsg.value = value.message
            is DrugDetailsContract.Effect.NavigateToSection -> {
                // This when has no else branch, so a new NavigationItem entry will not compile
                // until it is mapped to a route here.
                val route = when (value.item) {
                    NavigationItem.SEARCH -> Screen.Index.route
                    NavigationItem.SAVED -> Screen.Saved.route
                    NavigationItem.PRESCRIPTIONS -> Screen.PrescriptionSearch.route
                    NavigationItem.MORE -> Screen.Settings.route
                }
                // Opened from that very screen, this goes back to it: switching tabs would
                // restore that tab's stack, this details screen included.
                if (!navController.popBackStack(route, inclusive = false)) navController.switchToTab(route)
            }
        }

    }
}
