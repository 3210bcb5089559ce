/*
 * Drives the app's HttpClient with MockEngine handlers to see what happens to the saved tokens
 * after a 401 or a 403. signedIn stores the access token old and the refresh token r1. A 401 leads
 * to a call to auth/refresh. When that succeeds, both new tokens are stored and the request is
 * sent again. When it is answered with 401, the session is cleared and sessionExpired is set. When
 * it throws an IOException, the session is left as it was. With no session at all, a 403 emits on
 * AuthPrompt.signInRequired.
 */
package com.tn.rxindexapp.data.remote.network

import com.tn.rxindexapp.data.session.AuthPrompt
import com.tn.rxindexapp.data.session.DoctorSessionManager
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.get
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The bearer/refresh path of the client built by createHttpClient, as networkModule wires it. */
class HttpClientAuthTest {

    private suspend fun signedIn(session: DoctorSessionManager) = session.saveSession("old", "r1")

    @Test
    fun expiredTokenIsRefreshedAndRequestRetried() = withNetwork(handler = { request ->
        when (request.url.encodedPath) {
            "/auth/refresh" -> respond(
                """{"accessToken":"new","refreshToken":"r2"}""", HttpStatusCode.OK, jsonHeaders,
            )
            else -> if (request.headers[HttpHeaders.Authorization] == "Bearer new") {
                // Only the second try, which carries the refreshed token, succeeds. The first try
                // with old gets a 401.
                respond("{}", HttpStatusCode.OK, jsonHeaders)
            } else {
                respond("", HttpStatusCode.Unauthorized)
            }
        }
    }) { koin ->
        val session = koin.get<DoctorSessionManager>()
        signedIn(session)
        assertEquals(HttpStatusCode.OK, koin.get<HttpClient>().get("me/profile").status)
        assertEquals("new", session.currentAccessToken())
        assertEquals("r2", session.currentRefreshToken())
    }

    @Test
    fun rejectedRefreshSignsOut() = withNetwork(handler = { respond("", HttpStatusCode.Unauthorized) }) { koin ->
        val session = koin.get<DoctorSessionManager>()
        signedIn(session)
        // Every path answers 401, the refresh included, so the request fails with a client error
        // once the session has been cleared.
        assertTrue(runCatching { koin.get<HttpClient>().get("me/profile") }.exceptionOrNull() is ClientRequestException)
        assertNull(session.currentAccessToken())
        assertNull(session.currentRefreshToken())
        assertTrue(session.sessionExpired.value)
    }

    @Test
    fun unreachableRefreshKeepsSession() = withNetwork(handler = { request ->
        if (request.url.encodedPath == "/auth/refresh") throw IOException("unreachable")
        respond("", HttpStatusCode.Unauthorized)
    }) { koin ->
        val session = koin.get<DoctorSessionManager>()
        signedIn(session)
        // Whether the request succeeds is ignored here; only the session state afterwards is
        // checked.
        runCatching { koin.get<HttpClient>().get("me/profile") }
        assertEquals("old", session.currentAccessToken())
        assertEquals("r1", session.currentRefreshToken())
        assertFalse(session.sessionExpired.value)
    }

    @Test
    fun forbiddenWithoutTokenAsksForSignIn() = withNetwork(handler = { request ->
        assertNull(request.headers[HttpHeaders.Authorization])
        respond("", HttpStatusCode.Forbidden)
    }) { koin ->
        assertTrue(runCatching { koin.get<HttpClient>().get("me/profile") }.exceptionOrNull() is ClientRequestException)
        // If nothing asks for sign-in within two seconds, this times out and the test fails.
        withTimeout(2_000) { koin.get<AuthPrompt>().signInRequired.first() }
    }
}
