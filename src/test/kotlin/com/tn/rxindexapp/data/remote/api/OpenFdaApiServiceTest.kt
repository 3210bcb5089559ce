/*
 * Checks how calls to OpenFdaApiService turn into ApiResponse values while the MockEngine of
 * withNetwork answers or throws. The service comes from the app's own networkModule, and each
 * handler plays the server. A good answer is read from its first result. A connect timeout becomes
 * Timeout. Both an offline device and a refused connection become NoConnection. A body that is not
 * JSON becomes UnexpectedResponse.
 */
package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.data.remote.network.jsonHeaders
import com.tn.rxindexapp.data.remote.network.withNetwork
import io.ktor.client.engine.mock.respond
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.http.HttpStatusCode
import java.net.ConnectException
import org.junit.Assert.assertEquals
import org.junit.Test

/** How OpenFdaApiService, through safeApiCall and the app's client, reports what went wrong. */
class OpenFdaApiServiceTest {

    /**
     * The handler also checks the request: the name goes into the search parameter lower-cased and
     * quoted.
     */
    @Test
    fun labelIsReadFromTheFirstResult() = withNetwork(handler = { request ->
        assertEquals("openfda.generic_name:\"paracetamol\"", request.url.parameters["search"])
        respond("""{"results":[{"warnings":["Liver warning."]}]}""", HttpStatusCode.OK, jsonHeaders)
    }) { koin ->
        val response = koin.get<OpenFdaApiService>().getLabelByGenericName("Paracetamol")
        assertEquals(listOf("Liver warning."), response.getDataOrNull()?.results?.first()?.warnings)
    }

    @Test
    fun timeoutIsReported() = withNetwork(handler = { throw ConnectTimeoutException("connect timed out") }) { koin ->
        assertEquals(ApiResponse.NetworkError.Timeout, koin.get<OpenFdaApiService>().getLabelByGenericName("x"))
    }

    @Test
    fun noConnectionIsReported() {
        // Counts the calls to the handler, to show that the offline case never reaches the engine.
        var sent = 0
        // The offline guard answers before anything is sent.
        withNetwork(online = false, handler = { sent++; respond("{}") }) { koin ->
            assertEquals(ApiResponse.NetworkError.NoConnection, koin.get<OpenFdaApiService>().getLabelByGenericName("x"))
        }
        assertEquals(0, sent)
        // While the device reads online, a refused connection is reported the same way as being
        // offline.
        withNetwork(handler = { throw ConnectException("Connection refused") }) { koin ->
            assertEquals(ApiResponse.NetworkError.NoConnection, koin.get<OpenFdaApiService>().getLabelByGenericName("x"))
        }
    }

    @Test
    fun badBodyIsReported() = withNetwork(handler = { respond("<html>busy</html>", HttpStatusCode.OK, jsonHeaders) }) { koin ->
        assertEquals(ApiResponse.UnexpectedResponse, koin.get<OpenFdaApiService>().getLabelByGenericName("x"))
    }
}
