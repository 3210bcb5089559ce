package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.request.OtpRequestBody
import com.tn.rxindexapp.data.remote.api.request.OtpVerifyRequest
import com.tn.rxindexapp.data.remote.api.response.OtpRequestResponse
import com.tn.rxindexapp.data.remote.api.response.OtpVerifyResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import kotlinx.serialization.json.Json

/**
 * Wraps HttpClient to expose Doctor API calls.
 */
class DoctorApi(
    private val client: HttpClient,
) {
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
        isLenient = true
    }

    /**
     * The path is relative, so the client must supply the base URL; the typed body and response
     * need a serialization plugin installed on the client.
     */
    suspend fun requestOtp(channel: String, destination: String): OtpRequestResponse =
        client.post("auth/otp/request") {
            setBody(OtpRequestBody(channel = channel, destination = destination))
        }.body()

    suspend fun verifyOtp(
        channel: String,
        destination: String,
        code: String,
        deviceId: String,
    ): OtpVerifyResponse =
        client.post("auth/otp/verify") {
            // Arguments are positional and all Strings, so their order must match
            // OtpVerifyRequest's constructor. A swap would still compile.
            setBody(OtpVerifyRequest(channel, destination, code, deviceId))
        }.body()

}
