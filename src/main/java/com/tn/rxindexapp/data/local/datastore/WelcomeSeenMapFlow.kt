/*
 * Exposes WelcomeSeenMapCollector as a Flow<Boolean>; nothing runs until collect is called, and
 * every call collects upstream again.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WelcomeSeenMapFlow(private val upstream: Flow<String?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(WelcomeSeenMapCollector(collector))
    }
}
