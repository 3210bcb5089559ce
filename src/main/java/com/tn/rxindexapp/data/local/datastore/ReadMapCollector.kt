/*
 * Forwards one entry from each emitted map; a missing key and a key holding null both emit null.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.FlowCollector

class ReadMapCollector(
    private val downstream: FlowCollector<Any?>,
    private val key: String
) : FlowCollector<Map<String, Any?>> {
    override suspend fun emit(value: Map<String, Any?>) {
        downstream.emit(value[key])
    }
}
