/*
 * Stores the given medicines, enriched by withCatalogueDetails, in the frequent state.
 */
package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.Medicine

private suspend fun RxBuilderViewModel.updateFrequent(medicines: List<Medicine>) {
    _frequent.value = medicines.withCatalogueDetails()
}
