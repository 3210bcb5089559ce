package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.response.PreferredManufacturersDto
import com.tn.rxindexapp.data.remote.api.response.PrintSettingsDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody

/**
 * Each call suspends until the response is decoded, and body() throws if the payload cannot
 * convert to the return type.
 */
class DoctorApi(private val client: HttpClient) {
    suspend fun getPrintSettings(): PrintSettingsDto {
        return client.get("me/print-settings").body()
    }
    suspend fun putPrintSettings(body: PrintSettingsDto): PrintSettingsDto {
        // Returns the settings decoded from the PUT response, not the object passed in.
        return client.put("me/print-settings") {
            setBody(body)
        }.body()
    }
    suspend fun getPreferredManufacturers(): PreferredManufacturersDto {
        return client.get("me/preferred-manufacturers").body()
    }
}
