/*
 * Forwards each value, read as a nullable String, as a Long; null, non-numeric such as "12a", or
 * out-of-range text gives null.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.FlowCollector

class LastOnlineAtCollector<T>(private val downstream: FlowCollector<Long?>) : FlowCollector<T> {
    override suspend fun emit(value: T) = downstream.emit((value as String?)?.toLongOrNull())
}
