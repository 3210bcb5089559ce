package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.catalogue.DosageFormCount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Turns each list of rows into a map from dosage form to brand count.
private class DosageFormCountsFlow(
    private val upstream: Flow<List<DosageFormCount>>
) : Flow<Map<String, Int>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Int>>) {
        // Emits one map per upstream list. An empty list gives an empty map, and a repeated dosage
        // form keeps the last row's count.
        upstream.collect { rows ->
            collector.emit(
                rows.associate { row -> row.dosageForm to row.brandCount }
            )
        }
    }
}
