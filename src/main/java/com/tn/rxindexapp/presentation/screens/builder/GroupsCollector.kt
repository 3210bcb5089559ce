/*
 * Filters and orders each emitted list of template groups before passing it on to the wrapped
 * collector.
 */
package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.template.TemplateGroup
import kotlinx.coroutines.flow.FlowCollector

class GroupsCollector(private val downstream: FlowCollector<List<TemplateGroup>>) : FlowCollector<List<TemplateGroup>> {
    /**
     * Hidden groups are dropped first, so the comparator only ever sees visible ones.
     */
    override suspend fun emit(value: List<TemplateGroup>) { downstream.emit(value.filterNot { it.hidden }.sortedWith(GroupsDescendingComparator())) }
}
