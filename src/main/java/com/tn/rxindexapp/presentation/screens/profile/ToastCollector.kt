/*
 * Stores each String emitted by the collected flow into the shared Compose state, overwriting
 * whatever message was held before.
 */
package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ToastCollector(
    private val toastMsg: MutableState<String>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) { toastMsg.value = value }
}
