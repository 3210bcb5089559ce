package com.tn.rxindexapp.presentation.screens.webview

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Mutable UI state for [PlatformWebView].
 * Presentation reads via [isLoading] / [progress].
 */
class WebViewState {
    /**
     * Only platform views set these.
     */
    var isLoading: Boolean by mutableStateOf(true)
        internal set
    var progress: Float by mutableFloatStateOf(0f)
        internal set

    /** Incremented to ask the platform view to reload. */
    internal var reloadTick by mutableIntStateOf(0)

    /**
     * Each call yields a new value, so effects keyed on reloadTick restart even when reloads are
     * repeated.
     */
    fun reload() {
        reloadTick += 1
    }
}
