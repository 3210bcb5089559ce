/*
 * Wraps an upstream flow of clinical template lists so each collector receives them regrouped by
 * section through TemplatesBySectionCollector, one map per upstream list.
 */
package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateSection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TemplatesBySectionFlow(private val upstream: Flow<List<ClinicalTemplate>>) : Flow<Map<TemplateSection, List<ClinicalTemplate>>> {
    /**
     * The map is rebuilt from scratch on every upstream emission.
     */
    override suspend fun collect(collector: FlowCollector<Map<TemplateSection, List<ClinicalTemplate>>>) = upstream.collect(TemplatesBySectionCollector(collector))
}
