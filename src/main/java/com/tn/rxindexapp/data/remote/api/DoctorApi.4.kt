package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.request.ActiveChamberRequest
import com.tn.rxindexapp.data.remote.api.request.ChamberPatchRequest
import com.tn.rxindexapp.data.remote.api.request.VerificationRequestBody
import com.tn.rxindexapp.data.remote.api.response.ChamberDto
import com.tn.rxindexapp.data.remote.api.response.VerificationResponseDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

class DoctorApi(private val client: HttpClient) {
    suspend fun updateChamber(id: String, body: ChamberPatchRequest): ChamberDto =
        client.patch("me/chambers/$id") { setBody(body) }.body()

    /**
     * The response is discarded and no body is read.
     */
    suspend fun deleteChamber(id: String) {
        client.delete("me/chambers/$id")
    }

    /**
     * Unlike update and delete, the chamber id goes in the request body, not the path.
     */
    suspend fun setActiveChamber(chamberId: String) {
        client.put("me/chambers/active") { setBody(ActiveChamberRequest(chamberId)) }
    }

    /**
     * documentUrl defaults to null and is passed unchanged into the body, so a request can be sent
     * without a document.
     */
    suspend fun requestVerification(bmdcNumber: String, documentUrl: String? = null): VerificationResponseDto =
        client.post("me/verification/request") {
            setBody(VerificationRequestBody(bmdcNumber, documentUrl))
        }.body()
}
