package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.response.PrescriptionSyncPageDto
import com.tn.rxindexapp.data.remote.api.response.PrescriptionVersionDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url

/**
 * Each call suspends until the response body is deserialized into its DTO; body() throws if the
 * payload cannot be converted.
 */
class DoctorApi(private val client: HttpClient) {

    /** Fetches the current prescription version from the server. */
    suspend fun prescriptionVersion(): PrescriptionVersionDto =
        client.get { url("me/prescriptions/version") }.body()

    /** Fetches one page of prescription sync data, starting from [since], with at most [limit] entries. */
    suspend fun prescriptionSync(since: Long, limit: Int = 200): PrescriptionSyncPageDto =
        client.get {
            url("me/prescriptions/sync")
            // Both values are sent in the query string; omitting limit sends 200.
            parameter("since", since)
            parameter("limit", limit)
        }.body()
}
