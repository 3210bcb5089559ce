/*
 * Builds the index screen state by picking search results or recent medicines, then narrowing them
 * by dosage form category and manufacturer.
 */
package com.tn.rxindexapp.presentation.screens.index

import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.util.dosageFormCategory

internal fun drugIndexState(
    query: String,
    filters: Pair<String, String>,
    recent: List<Medicine>,
    results: List<Medicine>,
    isLoading: Boolean,
): DrugIndexState {
    val (selectedForm, focusedCompany) = filters
    val hasQuery = query.isNotBlank()
    // A blank or whitespace-only query shows recent medicines instead of results.
    val source = if (hasQuery) results else recent
    // The exact value "All" skips this filter.
    val afterForm = if (selectedForm == "All") source else source.filter { dosageFormCategory(it.form) == selectedForm }
    val afterCompany = if (focusedCompany.isBlank()) {
        afterForm
    } else {
        // Case-insensitive substring match; medicines with a null manufacturer are dropped.
        afterForm.filter { medicine ->
            medicine.manufacturer?.contains(focusedCompany, ignoreCase = true) == true
        }
    }
    // Loading is reported only while the query is blank.
    return DrugIndexState(
        isLoading = isLoading && !hasQuery,
        medicines = afterCompany,
    )
}
