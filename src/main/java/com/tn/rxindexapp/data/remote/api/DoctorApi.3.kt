package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.request.ChamberCreateRequest
import com.tn.rxindexapp.data.remote.api.request.UpdateProfileRequest
import com.tn.rxindexapp.data.remote.api.response.ChamberDto
import com.tn.rxindexapp.data.remote.api.response.DoctorProfileDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody

class DoctorApi(private val client: HttpClient) {

    suspend fun updateProfile(body: UpdateProfileRequest): DoctorProfileDto {
        // Relative paths resolve against the client's default URL. Serializing request objects
        // with setBody needs content negotiation installed on the client.
        return client.put("me/profile") {
            setBody(body)
        }.body()
    }

    suspend fun createChamber(body: ChamberCreateRequest): ChamberDto {
        return client.post("me/chambers") {
            setBody(body)
        }.body()
    }
}
