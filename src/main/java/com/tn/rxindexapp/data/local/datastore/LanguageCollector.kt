/*
 * Forwards each value, read as a nullable String, downstream; null becomes an empty string.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.FlowCollector

class LanguageCollector<T>(private val downstream: FlowCollector<String>) : FlowCollector<T> {
    override suspend fun emit(value: T) = downstream.emit((value as String?) ?: "")
}
