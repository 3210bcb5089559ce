package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.request.SerialReserveRequest
import com.tn.rxindexapp.data.remote.api.response.PrescriptionDto
import com.tn.rxindexapp.data.remote.api.response.SerialReservationDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.encodeURLPathPart

/**
 * Paths have no leading slash, so they resolve against a base URL that must be set on the given
 * client.
 */
class DoctorApi(private val client: HttpClient) {

    /** Demande `count` serials pour l'appareil `deviceId`. */
    suspend fun reserveSerials(count: Int, deviceId: String): SerialReservationDto =
        client.post("me/prescriptions/serials/reserve") {
            // count and deviceId are sent unchecked; any range or format rule is left to the
            // server.
            setBody(SerialReserveRequest(count = count, deviceId = deviceId))
        }.body()

    /** Consulter l'e-rx par son serial. */
    suspend fun prescriptionBySerial(serial: String): PrescriptionDto =
        client.get("me/prescriptions/by-serial/${serial.encodeURLPathPart()}").body()

    /** Inscrire une e-rx. */
    suspend fun postPrescription(body: PrescriptionDto): PrescriptionDto =
        client.post("me/prescriptions") {
            // The reply is decoded into a new PrescriptionDto, so callers should use the returned
            // value rather than the argument.
            setBody(body)
        }.body()
}
