/*
 * Presents an untyped upstream flow as strings; each collect subscribes upstream through a new
 * BaseUrlCollector, so nulls arrive empty.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BaseUrlFlow(private val upstream: Flow<Any?>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) =
        upstream.collect(BaseUrlCollector(collector))
}
