/*
 * Replaces _results with search matches for a non-blank query and its company preference; blank or
 * whitespace-only queries clear it.
 */
package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.CompanyPreference

private suspend fun RxBuilderViewModel.applySearch(searchSpec: Pair<String, CompanyPreference>) {
    val (query, pref) = searchSpec
    _results.value = if (query.isNotBlank()) search(query, pref) else emptyList()
}
