package com.tn.rxindexapp.presentation.screens.printsettings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

// Collects the screen's toast messages into the toastMsg state.
internal class PrintSettingsToastCollector(
    private val toastMsg: MutableState<String>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Only the latest message is kept; a newer one overwrites any not yet shown.
        toastMsg.value = value
    }
}
