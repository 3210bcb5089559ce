/*
 * Shows a desktop page that hands the URL to the system browser through openUrl instead of
 * rendering it, and keeps the shared WebViewState in step with that. Two effects drive it: one
 * opens each new url and marks loading done, the other reopens the page whenever reload() raises
 * reloadTick.
 */
package com.tn.rxindexapp.presentation.screens.webview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tn.rxindexapp.util.openUrl

/** On desktop the URL is opened in the system browser instead of an embedded view. */
@Composable
fun PlatformWebView(url: String, state: WebViewState, modifier: Modifier) {
    // Keyed on url, so this runs on first composition and again only when url changes. The state
    // is marked complete right away because nothing here tracks the browser's load.
    LaunchedEffect(url) {
        openUrl(url)
        state.isLoading = false
        state.progress = 1f
    }
    LaunchedEffect(state.reloadTick) {
        // This effect also runs on first composition, with reloadTick at 0. The guard stops a
        // second open there, so only reload() calls, which raise it to 1, 2 and so on, reopen the
        // page.
        if (state.reloadTick > 0) openUrl(url)
    }
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Opened in your browser", style = MaterialTheme.typography.titleMedium)
            Text(url, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            OutlinedButton(onClick = { openUrl(url) }) { Text("Open again") }
        }
    }
}
