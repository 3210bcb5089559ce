package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.request.QueueEntryCreateRequest
import com.tn.rxindexapp.data.remote.api.request.QueueEntryPatchRequest
import com.tn.rxindexapp.data.remote.api.response.QueueEntryDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody

class DoctorApi(private val client: HttpClient) {

    /**
     * Encoding the request and decoding the returned DTO rely on content negotiation installed on
     * the client.
     */
    suspend fun createQueueEntry(body: QueueEntryCreateRequest): QueueEntryDto =
        client.post("me/queue") { setBody(body) }.body()

    suspend fun updateQueueEntry(id: String, body: QueueEntryPatchRequest): QueueEntryDto =
        client.patch("me/queue/$id") { setBody(body) }.body()

    /**
     * The response is discarded, so a failed status raises only if the client is set to throw on
     * non-success responses.
     */
    suspend fun cancelQueueEntry(id: String) {
        client.delete("me/queue/$id")
    }

    suspend fun callQueueEntry(id: String) {
        client.post("me/queue/$id/call")
    }

    suspend fun skipQueueEntry(id: String) {
        client.post("me/queue/$id/skip")
    }

    suspend fun completeQueueEntry(id: String) {
        client.post("me/queue/$id/complete")
    }
}
