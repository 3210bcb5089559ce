/*
 * Carries one indication's brand list together with its generic and form filter options and
 * current selections; the defaults describe a loading state with nothing selected.
 */
package com.tn.rxindexapp.presentation.screens.indications

import com.tn.rxindexapp.domain.model.Medicine

/** UI state for an indication's brand list with generic and form filters. */
data class IndicationBrandsState(
    val isLoading: Boolean = true,
    val name: String = "",
    val generics: List<String> = emptyList(),
    val genericOptions: List<FilterOption> = emptyList(),
    val formOptions: List<FilterOption> = emptyList(),
    val selectedGenerics: Set<String> = emptySet(),
    val selectedForms: Set<String> = emptySet(),
    val brands: List<Medicine> = emptyList(),
    val totalCount: Int = 0,
    val locked: Boolean = false
) {
    /**
     * False only when both the generic and the form selection sets are empty.
     */
    val hasFilters: Boolean get() = selectedGenerics.isNotEmpty() || selectedForms.isNotEmpty()
}
