/*
 * Adapts an upstream flow of template-group lists so every collector receives them through
 * GroupsCollector, with hidden groups removed and the rest sorted.
 */
package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.template.TemplateGroup
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GroupsFlow(private val upstream: Flow<List<TemplateGroup>>) : Flow<List<TemplateGroup>> {
    override suspend fun collect(collector: FlowCollector<List<TemplateGroup>>) = upstream.collect(GroupsCollector(collector))
}
