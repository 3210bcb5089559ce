package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.request.PreferredManufacturersRequest
import com.tn.rxindexapp.data.remote.api.response.BootstrapDto
import com.tn.rxindexapp.data.remote.api.response.NoticesResponse
import com.tn.rxindexapp.data.remote.api.response.PreferredManufacturersDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody

/**
 * Paths have no leading slash, so they resolve against the base URL the client is configured with.
 */
class DoctorApi(private val client: HttpClient) {

    /** PUT /me/preferred-manufacturers with the given manufacturer UUIDs. */
    suspend fun putPreferredManufacturers(uuids: List<String>): PreferredManufacturersDto =
        client.put("me/preferred-manufacturers") {
            // The request object needs a serializer on the client. An empty list is still sent as
            // a body.
            setBody(PreferredManufacturersRequest(uuids))
        }.body()

    /** GET /me/bootstrap. */
    suspend fun bootstrap(): BootstrapDto = client.get("me/bootstrap").body()

    /** GET /me/notices?platform={platform}. */
    suspend fun notices(platform: String): NoticesResponse =
        client.get("me/notices") { parameter("platform", platform) }.body()
}
