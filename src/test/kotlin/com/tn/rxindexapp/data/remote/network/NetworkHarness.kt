/*
 * Gives network tests the app's networkModule with the server and the device replaced. The global
 * httpClientEngine becomes a MockEngine that runs the given handler. Prefs and ConnectivityChecker
 * are bound in a small extra module. The engine and user.home are both global, so their old values
 * are saved first and restored in finally, after the Koin app is closed.
 */
package com.tn.rxindexapp.data.remote.network

import com.tn.rxindexapp.data.local.datastore.DesktopDataStore
import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.di.networkModule
import com.tn.rxindexapp.util.network.ConnectivityChecker
import io.ktor.client.engine.config
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.headersOf
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/**
 * Headers that mark a response body as JSON, shared by the tests in this package.
 */
val jsonHeaders = headersOf(HttpHeaders.ContentType, ContentType.Application.Json.toString())

/**
 * Runs [block] against the app's own networkModule: a MockEngine stands for the server, the
 * preferences file lives in a fresh temporary home, and the device is [online] or not.
 */
fun withNetwork(
    online: Boolean = true,
    handler: suspend MockRequestHandleScope.(HttpRequestData) -> HttpResponseData,
    block: suspend (Koin) -> Unit,
) = runBlocking {
    val savedHome = System.getProperty("user.home")
    val savedEngine = httpClientEngine
    System.setProperty("user.home", Files.createTempDirectory("rxindex-test").toString())
    // Set before the container is built and before block runs, so the client that the module
    // creates uses the mock.
    httpClientEngine = MockEngine.config { addHandler(handler) }
    val app = koinApplication {
        modules(networkModule, module {
            single<Prefs> { DesktopDataStore() }
            // Both answers follow online, so isOnline and isDefinitelyOffline never disagree.
            single<ConnectivityChecker> {
                object : ConnectivityChecker {
                    override fun isOnline() = online
                    override fun isDefinitelyOffline() = !online
                }
            }
        })
    }
    try {
        block(app.koin)
    } finally {
        app.close()
        httpClientEngine = savedEngine
        System.setProperty("user.home", savedHome)
    }
}
