/*
 * Maps each stored string to a logout flag: "true" in any letter case gives true, while null or
 * any other text gives false.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.FlowCollector

class LogoutMapCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        val logout = value?.toBoolean() ?: false
        downstream.emit(logout)
    }
}
