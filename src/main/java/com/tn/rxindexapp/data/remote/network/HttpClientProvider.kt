/*
 * Builds the Ktor HttpClient for the app's API: installCommonPlugins sets JSON, timeouts, gzip,
 * debug-only logging, a user agent and the base URL, and createHttpClient adds response tracking,
 * the offline guard, bearer auth and a validator. Tokens are read from DoctorSessionManager. On a
 * 401, refreshTokens calls refreshDoctor, which posts the refresh token through the same client
 * and saves the new pair back to the session. A missing refresh token, or a 403 with no access
 * token, raises the auth prompt. A rejected refresh signs the doctor out through the callback.
 */
package com.tn.rxindexapp.data.remote.network

import com.tn.rxindexapp.data.remote.api.ApiEndPoint
import com.tn.rxindexapp.data.remote.api.request.RefreshTokenRequest
import com.tn.rxindexapp.data.remote.api.response.RefreshTokenResponse
import com.tn.rxindexapp.data.session.AuthPrompt
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.data.session.LastOnline
import com.tn.rxindexapp.ui.components.isAndroidPlatform
import com.tn.rxindexapp.util.appVersionName
import com.tn.rxindexapp.util.isDebugBuild
import com.tn.rxindexapp.util.logging.Log
import com.tn.rxindexapp.util.network.ConnectivityChecker

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.RefreshTokensParams
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.compression.ContentEncoding
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.encodedPath
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

import java.util.concurrent.CancellationException

/**
 * Sixty seconds, used for the request, connect and socket limits alike.
 */
private const val TIME_OUT = 60_000L

// Endpoints whose traffic is never logged.
private val NO_BODY_LOG_PATHS = setOf(
    "catalogue/sync",
    "auth/otp/request",
    "auth/otp/verify",
    "auth/refresh",
    "auth/logout",
)

// Endpoints that take no access token and are sent without one.
private val NO_AUTH_PATHS = setOf(
    "auth/otp/request",
    "auth/otp/verify",
    "auth/refresh",
    "auth/logout",
)

/**
 * The leading slash is stripped first, so "/auth/refresh" matches the "auth/refresh" entry.
 */
private fun HttpRequestBuilder.needsNoAuth(): Boolean =
    url.encodedPath.trimStart('/') in NO_AUTH_PATHS

private fun HttpClientConfig<*>.installCommonPlugins() {
    install(ContentNegotiation) {
        json(
            Json {
                // Extra fields from the server are ignored, and properties still at their defaults
                // are left out of request bodies.
                ignoreUnknownKeys = true
                isLenient = true
                encodeDefaults = false
            },
        )
    }
    install(HttpTimeout) {
        requestTimeoutMillis = TIME_OUT
        connectTimeoutMillis = TIME_OUT
        socketTimeoutMillis = TIME_OUT
    }
    install(ContentEncoding) { gzip() }

    if (isDebugBuild()) {
        install(Logging) {
            logger = object : Logger {
                override fun log(message: String) = Log.v(tag = "Ktor", msg = message)
            }
            level = LogLevel.BODY
            filter { request ->
                val path = request.url.encodedPath.trimStart('/')
                path !in NO_BODY_LOG_PATHS
            }
            // The Authorization value is masked in the log, so bearer tokens are not printed.
            sanitizeHeader { header -> header == HttpHeaders.Authorization }
        }
    }

    install(UserAgent) {
        // For example, version 1.2 on Android gives "rxIndex/1.2 (android)"; every other platform
        // is reported as "windows".
        agent = "rxIndex/${appVersionName()} (" +
            (if (isAndroidPlatform()) "android" else "windows") + ")"
    }

    // Relative paths such as "auth/refresh" resolve against BASE_URL.
    install(DefaultRequest) {
        url(ApiEndPoint.BASE_URL)
        contentType(ContentType.Application.Json)
    }
}

fun createHttpClient(
    doctorSession: DoctorSessionManager,
    authPrompt: AuthPrompt,
    connectivity: ConnectivityChecker,
    lastOnline: LastOnline,
    onDoctorSignedOut: suspend () -> Unit,
) = HttpClient(httpClientEngine) {

    // Non-2xx responses throw, which is what the validator and the catch blocks in refreshDoctor
    // rely on.
    expectSuccess = true

    installCommonPlugins()

    // Runs on every response received, so a reply with an error status still counts as contact
    // with the server.
    install(createClientPlugin("LastOnline") {
        onResponse {
            lastOnline.mark()
        }
    })
    install(offlineGuard(connectivity))

    install(Auth) {
        bearer {
            // The refresh runs to completion even if the coroutine that triggered it is cancelled.
            nonCancellableRefresh = true

            loadTokens {
                // With no access token, no bearer header is sent. The empty refresh-token fallback
                // is never used for refreshing, because refreshTokens reads the session again.
                val access = doctorSession.currentAccessToken() ?: return@loadTokens null
                BearerTokens(accessToken = access, refreshToken = doctorSession.currentRefreshToken() ?: "")
            }
            refreshTokens {
                val refreshToken = doctorSession.currentRefreshToken()
                if (refreshToken == null) {
                    // Without a refresh token no recovery is possible, so the user is asked to
                    // authenticate and the request fails with its 401.
                    authPrompt.require()
                    return@refreshTokens null
                }
                refreshDoctor(refreshToken, doctorSession, onDoctorSignedOut)
            }
            // The header is attached up front instead of waiting for a 401 challenge, except on
            // the auth endpoints.
            sendWithoutRequest { request -> !request.needsNoAuth() }
        }
    }

    HttpResponseValidator {
        handleResponseExceptionWithRequest { cause, _ ->
            Log.w(tag = "Ktor", msg = "Request failed: ${cause::class.simpleName} ${cause.message}")
            // A 403 while no access token is stored means the session is gone, so the auth prompt
            // is raised.
            if (cause is ClientRequestException &&
                cause.response.status == HttpStatusCode.Forbidden &&
                doctorSession.currentAccessToken() == null
            ) {
                authPrompt.require()
            }
        }
    }
}

/*
 * Posts the refresh token through the client, marked as a refresh request so the
 * Auth plugin doesn't re-enter refreshTokens. A rejected refresh signs the doctor
 * out; an unreachable server keeps the session.
 */
private suspend fun RefreshTokensParams.refreshDoctor(
    refreshToken: String,
    doctorSession: DoctorSessionManager,
    onDoctorSignedOut: suspend () -> Unit,
): BearerTokens? {
    val fresh = try {
        client.post("auth/refresh") {
            markAsRefreshTokenRequest()
            contentType(ContentType.Application.Json)
            setBody(RefreshTokenRequest(refreshToken = refreshToken))
        }.body<RefreshTokenResponse?>()
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being read as a network
        // failure.
        throw e
    } catch (e: ClientRequestException) {
        Log.w(tag = "Ktor", msg = "Refresh rejected (${e.response.status.value}); signing out")
        // Falls through to the sign-out below, unlike the generic catch, which returns early.
        null
    } catch (e: Exception) {
        Log.i(
            tag = "Ktor",
            msg = "Refresh unreachable (${e::class.simpleName}); keeping session for the next try",
        )
        return null
    }
    // An empty body is treated like a rejection: the sign-out callback runs and null is returned.
    if (fresh == null) return onDoctorSignedOut().let { null }

    // The pair is saved before returning, so later loadTokens calls and the next refresh see the
    // new tokens.
    doctorSession.saveSession(fresh.accessToken, fresh.refreshToken)
    return BearerTokens(accessToken = fresh.accessToken, refreshToken = fresh.refreshToken)
}
