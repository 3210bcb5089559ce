/*
 * Starts the desktop app. It first makes sure a Unix domain socket temp directory is set, then
 * runs initKoin and sets a base URL unless BaseUrlProvider is pinned. Last, it opens one 1280 by
 * 860 dp window that shows RxindexAppRoot inside RxindexTheme.
 */
package com.tn.rxindexapp

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import androidx.navigation.compose.rememberNavController
import com.tn.rxindexapp.data.remote.network.BaseUrlProvider
import com.tn.rxindexapp.di.initKoin
import com.tn.rxindexapp.presentation.RxindexAppRoot
import com.tn.rxindexapp.resources.Res
import com.tn.rxindexapp.resources.app_icon
import com.tn.rxindexapp.ui.theme.RxindexTheme
import com.tn.rxindexapp.util.LocalAppExit
import org.jetbrains.compose.resources.painterResource
import java.io.File

fun main() {
    // When no Unix domain socket temp dir is set, point it at a writable "rxindex-tmp" folder.
    try {
        if (System.getProperty("jdk.net.unixdomain.tmpdir").isNullOrBlank()) {
            // The PUBLIC environment variable is preferred over java.io.tmpdir. If the folder
            // neither exists nor can be created, the property stays unset, and any exception is
            // swallowed so startup goes on.
            val base = System.getenv("PUBLIC") ?: System.getProperty("java.io.tmpdir")
            val safe = File(base, "rxindex-tmp")
            if (safe.isDirectory || safe.mkdirs())
                System.setProperty("jdk.net.unixdomain.tmpdir", safe.absolutePath)
        }
    } catch (t: Throwable) { /* best effort */ }

    initKoin()
    // Use the default base URL unless one has been pinned.
    if (!BaseUrlProvider.pinned) BaseUrlProvider.baseUrl = "https://service.example"

    application {
        val appIcon = painterResource(Res.drawable.app_icon)
        val windowState = rememberWindowState(
            size = DpSize(1280.dp, 860.dp),
        )
        Window(
            onCloseRequest = ::exitApplication,
            state = windowState,
            title = "rxIndex",
            icon = appIcon,
        ) {
            // Gives composables below access to exitApplication through LocalAppExit, so they can
            // close the app the same way the window's close button does.
            CompositionLocalProvider(LocalAppExit provides ::exitApplication) {
                RxindexTheme {
                    RxindexAppRoot(rememberNavController())
                }
            }
        }
    }
}
