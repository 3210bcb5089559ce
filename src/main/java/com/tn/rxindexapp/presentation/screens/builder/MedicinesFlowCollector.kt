/*
 * Forwards just the medicines of every builder state it receives, one list per state, repeats
 * included.
 */
package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.PrescriptionItem
import kotlinx.coroutines.flow.FlowCollector

class MedicinesFlowCollector(private val downstream: FlowCollector<List<PrescriptionItem>>) : FlowCollector<BuilderState> {
    override suspend fun emit(value: BuilderState) { downstream.emit(value.medicines) }
}
