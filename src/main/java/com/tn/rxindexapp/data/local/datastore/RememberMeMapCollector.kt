/*
 * Converts stored text to a remember-me flag: "True" emits true, while "yes", "1" or null emit
 * false.
 */
package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.FlowCollector

class RememberMeMapCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        val rememberMe = value?.toBoolean() ?: false
        downstream.emit(rememberMe)
    }
}
