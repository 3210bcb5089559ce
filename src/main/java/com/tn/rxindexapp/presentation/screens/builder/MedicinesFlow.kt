/*
 * Exposes only the medicine list of each upstream builder state by routing every collection
 * through MedicinesFlowCollector.
 */
package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.PrescriptionItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MedicinesFlow(private val upstream: Flow<BuilderState>) : Flow<List<PrescriptionItem>> {
    /**
     * Each collect call starts its own upstream collection.
     */
    override suspend fun collect(collector: FlowCollector<List<PrescriptionItem>>) = upstream.collect(MedicinesFlowCollector(collector))
}
