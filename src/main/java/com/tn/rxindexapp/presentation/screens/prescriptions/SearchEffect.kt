/*
 * One-shot navigation events that the search view model emits only after the full record loads
 * into the draft store.
 */
package com.tn.rxindexapp.presentation.screens.prescriptions

sealed interface SearchEffect {
    data object OpenBuilder : SearchEffect
    data object OpenPreview : SearchEffect
}
