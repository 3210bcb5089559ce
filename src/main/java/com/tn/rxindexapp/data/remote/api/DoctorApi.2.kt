package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.request.RefreshTokenRequest
import com.tn.rxindexapp.data.remote.api.response.DoctorProfileDto
import com.tn.rxindexapp.data.remote.api.response.RefreshTokenResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody

// HTTP calls that refresh tokens, log out and fetch the doctor's profile.
class DoctorApi(private val client: HttpClient) {

    /**
     * Relative path; it resolves against whatever base URL the client is configured with, and the
     * response body is decoded into RefreshTokenResponse.
     */
    suspend fun refresh(refreshToken: String): RefreshTokenResponse =
        client.post("auth/refresh") { setBody(RefreshTokenRequest(refreshToken)) }
            .body()

    suspend fun logout(refreshToken: String) {
        // The response is discarded, so a failed logout surfaces only if the client itself throws.
        client.post("auth/logout") { setBody(RefreshTokenRequest(refreshToken)) }
    }

    /** Fetches the doctor's profile. */
    suspend fun getProfile(): DoctorProfileDto =
        client.get("me/profile").body()
}
