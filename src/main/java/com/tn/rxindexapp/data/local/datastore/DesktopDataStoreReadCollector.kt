package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector used by the desktop DataStore read path.
 *
 * It forwards every upstream value as [key].
 */
internal class DesktopDataStoreReadCollector(
    private val collector: FlowCollector<String>,
    private val key: String,
) : FlowCollector<Unit> {
    /**
     * The value is Unit, so only its arrival matters, and each arrival emits key downstream.
     */
    override suspend fun emit(value: Unit) {
        collector.emit(key)
    }
}
