/*
 * Stacks a top bar, a thin progress line and the platform web view in one column. A single
 * remembered web view state ties them together: the reload button calls into it, the progress line
 * reads from it, and the web view is given it.
 */
package com.tn.rxindexapp.presentation.screens.webview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.tn.rxindexapp.ui.components.RxIconButton
import com.tn.rxindexapp.ui.components.RxTopBar
import com.tn.rxindexapp.ui.theme.rxColors

/** A web page under a top bar with back and reload; [PlatformWebView] shows it. */
@Composable
fun WebViewScreen(url: String, title: String, onBack: () -> Unit) {
    // Remembered, so the button, the bar and PlatformWebView all share one instance across
    // recompositions.
    val state = rememberWebViewState()
    Column(Modifier.fillMaxSize().background(rxColors.bg)) {
        // A blank title, even one of only spaces, shows the URL in its place.
        RxTopBar(
            title = title.ifBlank { url },
            onBack = onBack,
            actions = { RxIconButton(Icons.Filled.Refresh, onClick = state::reload, contentDescription = "Reload") },
        )
        // The lambda form reads progress when the bar is drawn. The bar exists only while loading,
        // so the web view below moves up when loading ends.
        if (state.isLoading) LinearProgressIndicator(progress = { state.progress }, modifier = Modifier.fillMaxWidth())
        // Fills whatever height the column has left below the bar.
        PlatformWebView(url = url, state = state, modifier = Modifier.fillMaxSize())
    }
}
