package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.response.QueueBoardDto
import com.tn.rxindexapp.data.remote.api.response.QueueEntryDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class DoctorApi(
    private val client: HttpClient,
    private val json: Json,
) {
    /** GET me/queue?date&chamberId */
    suspend fun getQueue(date: String? = null, chamberId: String? = null): List<QueueEntryDto> {
        // Accept either a bare array of entries or a queue board object holding them.
        val raw: JsonElement = client.get("me/queue") {
            // A null argument leaves its parameter out of the query entirely, rather than sending
            // an empty value.
            date?.let { parameter("date", it) }
            chamberId?.let { parameter("chamberId", it) }
        }.body()
        // A JSON null or primitive body falls through to an empty list instead of a decode error.
        return when (raw) {
            is JsonArray -> json.decodeFromJsonElement(ListSerializer(QueueEntryDto.serializer()), raw)
            is JsonObject -> json.decodeFromJsonElement(QueueBoardDto.serializer(), raw).entries
            else -> emptyList()
        }
    }

    /** GET me/sync/queue?since&limit */
    suspend fun syncQueue(since: Long, limit: Int? = null): QueueBoardDto = client.get("me/sync/queue") {
        // since is always sent; limit is added only when given.
        parameter("since", since)
        limit?.let { parameter("limit", it) }
    }.body()

}
