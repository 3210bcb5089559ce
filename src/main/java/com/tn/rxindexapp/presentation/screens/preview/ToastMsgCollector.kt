/*
 * Writes each string a flow emits into a shared Compose state that holds the toast message.
 */
package com.tn.rxindexapp.presentation.screens.preview

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ToastMsgCollector(
    private val toastMsg: MutableState<String?>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // A later emission replaces the earlier message in the state.
        toastMsg.value = value
    }
}
