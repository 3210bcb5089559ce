/*
 * Shared harness for the start-up tests. withStartApp starts the real Koin graph in a throwaway
 * home and routes every HTTP call to a StandInServer, which answers the account endpoints and
 * records each call. signIn drives the sign-in view model against that server, using eventually to
 * poll each asynchronous step. setAppContent hosts composables with a view-model store of their
 * own. The server's code and verification fields are shared between its handler and the tests, so
 * tests can read the sent code directly.
 */
package com.tn.rxindexapp.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.tn.rxindexapp.ui.theme.RxindexTheme
import com.tn.rxindexapp.data.remote.network.httpClientEngine
import com.tn.rxindexapp.di.initKoin
import com.tn.rxindexapp.util.network.ConnectivityChecker
import io.ktor.client.engine.config
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertTrue
import org.koin.core.Koin
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.mp.KoinPlatform

/**
 * A stand-in for the backend's account endpoints: it sends one-time codes, signs the doctor in,
 * and records every call ("METHOD path body") so tests can see what reached it.
 */
class StandInServer {
    /**
     * This is a CopyOnWriteArrayList because the handler appends from the client's coroutines
     * while tests iterate over it.
     */
    val calls: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Empty until the first code request. Each request replaces it with a random six-digit code,
     * and verify accepts only an exact match.
     */
    @Volatile var code: String = ""
    /**
     * Read into every profile reply, and a verification request switches it to PENDING.
     */
    @Volatile var verification: String = "UNVERIFIED"
    private val json = headersOf(HttpHeaders.ContentType, ContentType.Application.Json.toString())
    /**
     * Rebuilt on each read, so a profile fetched after a verification request shows the new
     * status.
     */
    private val profile get() = """{"id":"doc-1","name":"","bmdcNumber":"","accountStatus":"ACTIVE",
        "verification":{"status":"$verification"}}"""

    /**
     * Matches the path, the second space-separated field, by suffix. So count("auth/otp/request")
     * counts every code request, whatever prefix comes before it.
     */
    fun count(path: String) = calls.count { it.split(' ')[1].endsWith(path) }

    suspend fun MockRequestHandleScope.handle(req: HttpRequestData): HttpResponseData {
        val path = req.url.encodedPath
        val body = runCatching { String(req.body.toByteArray()) }.getOrDefault("")
        calls += "${req.method.value} $path $body"
        fun ok(text: String) = respond(text, HttpStatusCode.OK, json)
        return when {
            path.endsWith("auth/otp/request") -> {
                // The new code goes back in the reply as devCode and stays in code, so tests can
                // enter it.
                code = (100_000..999_999).random().toString()
                ok("""{"sent":true,"expiresInMinutes":5,"devCode":"$code"}""")
            }
            path.endsWith("auth/otp/verify") -> {
                // Only the JSON code field is compared. A missing field gives null, which never
                // equals the stored string, so the reply is 400.
                val sent = Json.parseToJsonElement(body).jsonObject["code"]?.jsonPrimitive?.content
                if (sent == code) {
                    ok("""{"accessToken":"access-1","refreshToken":"refresh-1","user":{"id":"doc-1","role":"DOCTOR"}}""")
                } else {
                    respond("""{"message":"Wrong code"}""", HttpStatusCode.BadRequest, json)
                }
            }
            path.endsWith("me/bootstrap") -> ok("""{"profile":$profile}""")
            path.endsWith("me/profile") -> ok(profile)
            path.endsWith("me/verification/request") -> {
                verification = "PENDING"
                ok("""{"status":"PENDING"}""")
            }
            path.endsWith("me/public-profile/visibility") -> ok("{}")
            path.endsWith("me/notices") -> ok(
                """{"notices":[{"id":"n-1","kind":"MESSAGE","title":"Clinic update","body":"New features","createdAt":1}]}""",
            )
            path.endsWith("me/prescriptions/version") -> ok("""{"version":0}""")
            path.endsWith("me/prescriptions/sync") -> ok("""{"version":0,"since":0,"hasMore":false,"prescriptions":[]}""")
            path.endsWith("auth/logout") -> ok("{}")
            else -> respond("{}", HttpStatusCode.NotFound, json)
        }
    }
}

/**
 * Starts the program's Koin graph as `initKoin` does, over a fresh temporary home, with
 * [StandInServer] behind a MockEngine and the device online.
 */
fun withStartApp(block: suspend (Koin, StandInServer) -> Unit) = runBlocking {
    val home = Files.createTempDirectory("rxindex-start").toFile()
    System.setProperty("user.home", home.path)
    System.setProperty("java.awt.headless", "true")
    val server = StandInServer()
    // Every request made through this engine goes to the server's handle.
    httpClientEngine = MockEngine.config { addHandler { req -> with(server) { handle(req) } } }
    stopKoin()
    initKoin()
    // Loaded after initKoin so that this always-online checker replaces the program's own binding.
    loadKoinModules(module {
        single<ConnectivityChecker> {
            object : ConnectivityChecker {
                override fun isOnline() = true
                override fun isDefinitelyOffline() = false
            }
        }
    })
    try {
        block(KoinPlatform.getKoin(), server)
    } finally {
        stopKoin()
    }
}

/** Shows [content] in the app theme with a view-model store of its own, as the window gives it. */
fun ComposeContentTestRule.setAppContent(content: @Composable () -> Unit) {
    val owner = object : ViewModelStoreOwner {
        override val viewModelStore = ViewModelStore()
    }
    setContent { CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { RxindexTheme { content() } } }
}

/** Polls [check] until it holds, failing after five seconds. */
suspend fun eventually(what: String, check: suspend () -> Boolean) {
    // A timeout is swallowed here, and the final check below turns it into a failure that names
    // what was awaited.
    runCatching { withTimeout(5_000) { while (!check()) delay(20) } }
    assertTrue("timed out waiting for: $what", check())
}

/** Signs in through the program's sign-in view model with the code the server sent. */
suspend fun signIn(koin: Koin, server: StandInServer): com.tn.rxindexapp.presentation.screens.auth.DoctorSignInViewModel {
    val viewModel = koin.get<com.tn.rxindexapp.presentation.screens.auth.DoctorSignInViewModel>()
    viewModel.requestCode("01712345678", "+880")
    // Waits for the code and for loading to end, so verifyCode doesn't run while the request is
    // still in flight.
    eventually("a code was sent") { server.code.isNotEmpty() && !viewModel.loading.value }
    viewModel.verifyCode(server.code)
    val session = koin.get<com.tn.rxindexapp.data.session.DoctorSessionManager>()
    eventually("signed in") { session.currentAccessToken() != null }
    // Sign-in counts as done only once the view model has moved past PostSignInPhase.None.
    eventually("post-sign-in phase") {
        viewModel.postSignInPhase.value != com.tn.rxindexapp.presentation.screens.auth.PostSignInPhase.None
    }
    return viewModel
}
