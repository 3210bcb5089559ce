/*
 * Wraps a network call so callers get an ApiResponse instead of an exception. The catch order
 * matters: the three timeout types are IOExceptions, so they must come before the IOException
 * branch or a timeout would be reported as NoConnection.
 */
package com.tn.rxindexapp.data.remote.network

import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.ResponseException
import io.ktor.serialization.ContentConvertException
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.SerializationException
import java.io.IOException
import java.nio.channels.UnresolvedAddressException

/**
 * Runs [apiCall] and turns what it throws into an [ApiResponse]; cancellation is rethrown.
 */
suspend fun <T> safeApiCall(apiCall: suspend () -> T): ApiResponse<T> =
    try {
        ApiResponse.Success(apiCall())
    } catch (e: CancellationException) {
        // Rethrown so the coroutine still cancels; without this, the final Exception branch would
        // turn a cancellation into an Error.
        throw e
    } catch (e: ResponseException) {
        // A ResponseException carries the HTTP status, so a 404, for example, becomes Error(404,
        // "Not Found").
        ApiResponse.Error(code = e.response.status.value, message = e.response.status.description)
    } catch (e: HttpRequestTimeoutException) {
        ApiResponse.NetworkError.Timeout
    } catch (e: ConnectTimeoutException) {
        ApiResponse.NetworkError.Timeout
    } catch (e: SocketTimeoutException) {
        ApiResponse.NetworkError.Timeout
    } catch (e: IOException) {
        ApiResponse.NetworkError.NoConnection
    } catch (e: UnresolvedAddressException) {
        // UnresolvedAddressException is not an IOException, so an unknown host needs its own
        // branch to count as NoConnection.
        ApiResponse.NetworkError.NoConnection
    } catch (e: SerializationException) {
        // The body arrived but could not be decoded into T.
        ApiResponse.UnexpectedResponse
    } catch (e: ContentConvertException) {
        ApiResponse.UnexpectedResponse
    } catch (e: NoTransformationFoundException) {
        ApiResponse.UnexpectedResponse
    } catch (e: Exception) {
        // Anything else becomes a local error with code -1, and the message falls back to the
        // exception's class name.
        ApiResponse.Error(code = -1, message = e.message ?: e::class.simpleName.orEmpty())
    }
