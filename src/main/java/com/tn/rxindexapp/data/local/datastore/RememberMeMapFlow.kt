/*
 * Exposes RememberMeMapCollector as a Flow<Boolean>; each collect runs its own upstream collection
 * in the caller's coroutine, with no shared state.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RememberMeMapFlow(private val upstream: Flow<String?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(RememberMeMapCollector(collector))
    }
}
