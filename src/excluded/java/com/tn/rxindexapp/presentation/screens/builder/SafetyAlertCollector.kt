/*
 * Turns each builder state into safety alerts: the medicines of every emitted state go through
 * checkSafety, and the resulting list is forwarded downstream.
 */
package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.SafetyAlert

import kotlinx.coroutines.flow.FlowCollector

internal class SafetyAlertCollector(
    private val downstream: FlowCollector<List<SafetyAlert>>,
    private val model: RxBuilderViewModel,
) : FlowCollector<BuilderState> {
    override suspend fun emit(value: BuilderState) {
        downstream.emit(model.checkSafety(value.medicines))
    }
}
