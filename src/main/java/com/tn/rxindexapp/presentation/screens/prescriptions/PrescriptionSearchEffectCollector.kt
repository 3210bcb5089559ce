/*
 * Turns each one-shot search effect into navigation. It first clears the shared selected summary,
 * then either switches to the Rx tab for the builder or pushes the print preview route.
 */
package com.tn.rxindexapp.presentation.screens.prescriptions

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.tn.rxindexapp.domain.model.search.PrescriptionSummary
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.navigation.switchToTab
import kotlinx.coroutines.flow.FlowCollector

internal class PrescriptionSearchEffectCollector(
    private val navController: NavController,
    private val detailDelegate: MutableState<PrescriptionSummary?>
) : FlowCollector<SearchEffect> {
    override suspend fun emit(value: SearchEffect) {
        // This runs for every effect, before either branch, so no selected summary survives the
        // navigation.
        detailDelegate.value = null
        when (value) {
            SearchEffect.OpenBuilder -> navController.switchToTab(Screen.Rx.route)
            // launchSingleTop keeps a second preview from stacking when one is already on top of
            // the back stack.
            SearchEffect.OpenPreview -> navController.navigate(Screen.Preview.createRoute("print")) { launchSingleTop = true }
        }
    }
}
