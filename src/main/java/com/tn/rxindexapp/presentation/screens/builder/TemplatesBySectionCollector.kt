/*
 * Turns each emitted list of clinical templates into a map from section to visible templates.
 */
package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateSection
import kotlinx.coroutines.flow.FlowCollector

class TemplatesBySectionCollector(private val downstream: FlowCollector<Map<TemplateSection, List<ClinicalTemplate>>>) : FlowCollector<List<ClinicalTemplate>> {
    /**
     * Sorting by uses before groupBy keeps each section's list most-used first, because groupBy
     * preserves encounter order; a section with no visible templates gets no key.
     */
    override suspend fun emit(value: List<ClinicalTemplate>) { downstream.emit(value.filterNot { it.hidden }.sortedByDescending { it.uses }.groupBy { it.section }) }
}
