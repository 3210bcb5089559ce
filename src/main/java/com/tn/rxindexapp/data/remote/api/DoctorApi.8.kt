package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.request.AssistantCreateRequest
import com.tn.rxindexapp.data.remote.api.response.AssistantDto
import com.tn.rxindexapp.data.remote.api.response.AssistantListResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody

// Suspend calls that fetch the assistant list and create a new assistant
// through the HTTP client.
class DoctorApi(
    private val client: HttpClient,
) {
    /**
     * The relative path resolves against the client's default base URL.
     */
    suspend fun getAssistants(): AssistantListResponse = client.get("me/assistants").body()

    /**
     * The same path serves both calls: GET lists assistants, POST creates one. setBody needs a
     * content serializer installed on the client.
     */
    suspend fun createAssistant(body: AssistantCreateRequest): AssistantDto =
        client.post("me/assistants") { setBody(body) }.body()

}
