package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.request.AssistantPatchRequest
import com.tn.rxindexapp.data.remote.api.request.FeedbackRequestBody
import com.tn.rxindexapp.data.remote.api.response.AssistantDto
import com.tn.rxindexapp.data.remote.api.response.FeedbackDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody

/**
 * Paths are relative; the base URL and body serialization come from how the injected client is
 * configured.
 */
class DoctorApi(private val client: HttpClient) {

    suspend fun updateAssistant(id: String, body: AssistantPatchRequest): AssistantDto =
        client.patch("me/assistants/$id") { setBody(body) }.body()

    /**
     * The response is discarded, so nothing here checks the status code.
     */
    suspend fun deleteAssistant(id: String) {
        client.delete("me/assistants/$id")
    }

    suspend fun postFeedback(body: FeedbackRequestBody): FeedbackDto =
        client.post("me/feedback") { setBody(body) }.body()
}
