/*
 * Wraps a nullable-string flow as a Flow<Boolean>: each collect call starts a fresh upstream
 * collection through LogoutMapCollector.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LogoutMapFlow(private val upstream: Flow<String?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(LogoutMapCollector(collector))
    }
}
