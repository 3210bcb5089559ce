package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.request.PublicProfileUpdateRequest
import com.tn.rxindexapp.data.remote.api.response.PublicProfileDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody

/**
 * Paths are relative, so the injected client must supply the base URL.
 */
class DoctorApi(
    private val client: HttpClient
) {

    suspend fun getPublicProfile(): PublicProfileDto =
        client.get("me/public-profile").body()


    /**
     * Sending the request object and decoding the reply need a content-negotiation plugin on the
     * client.
     */
    suspend fun putPublicProfile(body: PublicProfileUpdateRequest): PublicProfileDto =
        client.put("me/public-profile") { setBody(body) }.body()

}
