/*
 * Presents an untyped upstream flow as strings; each collect subscribes upstream through a new
 * LanguageCollector, so nulls arrive empty.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LanguageFlow(private val upstream: Flow<Any?>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) =
        upstream.collect(LanguageCollector(collector))
}
