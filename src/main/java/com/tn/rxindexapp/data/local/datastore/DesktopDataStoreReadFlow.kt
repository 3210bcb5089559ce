/*
 * Turns each Unit signal from the upstream flow into one emission of the fixed key, wrapping the
 * downstream collector in DesktopDataStoreReadCollector.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DesktopDataStoreReadFlow(private val upstream: Flow<Unit>, private val key: String) :
    Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call starts its own collection of upstream, so every subscriber gets its
        // own key stream.
        upstream.collect(DesktopDataStoreReadCollector(collector, key))
    }
}
