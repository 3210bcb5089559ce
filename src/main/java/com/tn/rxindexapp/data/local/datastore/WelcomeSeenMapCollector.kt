/*
 * Converts stored welcome-seen text to a Boolean, treating null as false; only "true", with letter
 * case ignored, gives true.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.FlowCollector

class WelcomeSeenMapCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        val welcomeSeen = value?.toBoolean() ?: false
        downstream.emit(welcomeSeen)
    }
}
