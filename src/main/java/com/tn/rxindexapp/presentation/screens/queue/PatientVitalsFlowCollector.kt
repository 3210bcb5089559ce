package com.tn.rxindexapp.presentation.screens.queue

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

// FlowCollector that stores each emitted message in the screen's toast state.
private class PatientVitalsFlowCollector(
    private val toastMsgDelegate: MutableState<String?>
) : FlowCollector<String> {
    /**
     * Each emission replaces the previous message, so only the latest is shown.
     */
    override suspend fun emit(value: String) {
        toastMsgDelegate.value = value
    }
}
