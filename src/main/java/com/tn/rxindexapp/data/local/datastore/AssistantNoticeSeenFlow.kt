/*
 * Presents an untyped upstream flow as Booleans; each collect call subscribes upstream again
 * through a new AssistantNoticeSeenCollector.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AssistantNoticeSeenFlow(private val upstream: Flow<Any?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        upstream.collect(AssistantNoticeSeenCollector(collector))
}
