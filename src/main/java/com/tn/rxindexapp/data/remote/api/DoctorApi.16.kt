package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.response.PrescriptionDeleteResponse
import com.tn.rxindexapp.data.remote.api.response.PrescriptionDto
import com.tn.rxindexapp.data.remote.api.response.ShareLinkEnvelope
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import kotlinx.serialization.json.Json

class DoctorApi(
    private val client: HttpClient,
) {

    // Tolerant parser: unknown fields and non-strict JSON are accepted.
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * The id goes into the path unescaped, so it must be one path segment with no '/' or '?'. The
     * same applies to the delete and share calls below.
     */
    suspend fun putPrescription(id: String, body: PrescriptionDto): PrescriptionDto =
        client.put("me/prescriptions/$id") { setBody(body) }.body()

    suspend fun deletePrescription(id: String): PrescriptionDeleteResponse =
        client.delete("me/prescriptions/$id").body()

    /**
     * Sends a POST with no request body. The response is read as a ShareLinkEnvelope.
     */
    suspend fun createShareLink(id: String): ShareLinkEnvelope =
        client.post("me/prescriptions/$id/share").body()
}
