/*
 * Flow view of RefreshTokenMapCollector: nothing runs until collect is called, and each call
 * collects upstream again, emitting non-null strings.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RefreshTokenMapFlow(private val upstream: Flow<String?>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(RefreshTokenMapCollector(collector))
    }
}
