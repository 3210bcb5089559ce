/*
 * Wraps an HttpClient to call the catalogue backend for the version, paged sync, generic details
 * and medicine requests. Sync pages are decoded from the response stream with a lenient Json
 * instance, which also parses error bodies. A 400 sync error whose body has restart set to true is
 * rethrown as CatalogueCursorRejected, and other client errors propagate unchanged.
 */
package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.request.MedicineRequestBody
import com.tn.rxindexapp.data.remote.api.response.MedicineRequestResponse
import com.tn.rxindexapp.data.remote.sync.CatalogueVersionDto
import com.tn.rxindexapp.data.remote.sync.SyncPageDto
import com.tn.rxindexapp.data.remote.sync.decodeJsonStreaming

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class CatalogueApi(private val client: HttpClient) {

    // Tolerates unknown keys and non-strict JSON.
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    suspend fun version(): CatalogueVersionDto =
        client.get("catalogue/version").body()

    // `cursor` takes precedence over `from`; `from` is sent only when it is > 0.
    suspend fun sync(cursor: String?, from: Long? = null): SyncPageDto =
        try {
            // prepareGet with execute keeps the response open while decodeJsonStreaming reads the
            // body inside the block.
            client.prepareGet("catalogue/sync") {
                when {
                    cursor != null -> parameter("cursor", cursor)
                    // A from of zero or less sends neither parameter, so for example sync(null, 0)
                    // requests the endpoint with no query.
                    from != null && from > 0 -> parameter("from", from)
                }
            }.execute { response -> response.decodeJsonStreaming(json, SyncPageDto.serializer()) }
        } catch (e: ClientRequestException) {
            if (isCursorRestart(e)) throw CatalogueCursorRejected(e)
            throw e
        }

    /**
     * Any failure while reading or parsing the body, or a body that is not a JSON object, yields
     * false instead of throwing.
     */
    private suspend fun isCursorRestart(e: ClientRequestException): Boolean {
        if (e.response.status != HttpStatusCode.BadRequest) return false
        return runCatching {
            val body = json.parseToJsonElement(e.response.bodyAsText()).jsonObject
            body["restart"]?.jsonPrimitive?.booleanOrNull == true
        }.getOrDefault(false)
    }

    /**
     * Returns the raw response text without decoding it.
     */
    suspend fun genericDetails(genericId: String): String =
        client.get(ApiEndPoint.pathCatalogueGenericDetails(genericId)).bodyAsText()

    suspend fun submitMedicineRequest(body: MedicineRequestBody): MedicineRequestResponse =
        client.post("medicine-requests") { setBody(body) }.body()
}
