/*
 * Wraps a builder-state flow as a flow of safety alert lists. Collecting it collects the source
 * through SafetyAlertCollector, so nothing runs until collection and each state yields one alert
 * list.
 */
package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.SafetyAlert

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class SafetyAlertFlow(
    private val source: Flow<BuilderState>,
    private val model: RxBuilderViewModel,
) : Flow<List<SafetyAlert>> {
    override suspend fun collect(collector: FlowCollector<List<SafetyAlert>>) =
        source.collect(SafetyAlertCollector(collector, model))
}
