/*
 * Forwards each value, read as a nullable String, downstream as a Boolean; only case-insensitive
 * "true" gives true, and null gives false.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.FlowCollector

class AssistantNoticeSeenCollector<T>(private val downstream: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) = downstream.emit((value as String?)?.toBoolean() ?: false)
}
