/*
 * Presents an untyped upstream flow as nullable Longs; each collect subscribes upstream through a
 * new LastOnlineAtCollector.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastOnlineAtFlow(private val upstream: Flow<Any?>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) =
        upstream.collect(LastOnlineAtCollector(collector))
}
