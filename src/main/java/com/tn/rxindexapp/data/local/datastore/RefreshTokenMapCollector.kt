/*
 * Replaces a null token string with an empty string, so downstream never receives null; other
 * values pass through unchanged.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.FlowCollector

class RefreshTokenMapCollector(private val downstream: FlowCollector<String>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        downstream.emit(value ?: "")
    }
}
