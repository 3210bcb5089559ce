/*
 * Turns each doctor-side backend operation into one suspend HTTP call on the injected Ktor
 * HttpClient, using relative paths mostly under "me/", with "auth/" for login tokens and "public/"
 * for the specialty list. Request objects go out through setBody and replies come back through
 * body(), so their JSON encoding and the base address depend on how the client was set up.
 * getQueue is the one exception: it reads the raw JSON tree and decodes it with the class's own
 * Json instance, because the queue can arrive in either of two shapes. The class keeps no state
 * besides the client and that Json, so calls do not depend on each other and none has a required
 * order.
 */
package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.request.ActiveChamberRequest
import com.tn.rxindexapp.data.remote.api.request.AssistantCreateRequest
import com.tn.rxindexapp.data.remote.api.request.AssistantPatchRequest
import com.tn.rxindexapp.data.remote.api.request.ChamberCreateRequest
import com.tn.rxindexapp.data.remote.api.request.ChamberPatchRequest
import com.tn.rxindexapp.data.remote.api.request.FeedbackRequestBody
import com.tn.rxindexapp.data.remote.api.request.OtpRequestBody
import com.tn.rxindexapp.data.remote.api.request.OtpVerifyRequest
import com.tn.rxindexapp.data.remote.api.request.PreferredManufacturersRequest
import com.tn.rxindexapp.data.remote.api.request.PublicProfileUpdateRequest
import com.tn.rxindexapp.data.remote.api.request.PublicProfileVisibilityRequest
import com.tn.rxindexapp.data.remote.api.request.QueueEntryCreateRequest
import com.tn.rxindexapp.data.remote.api.request.QueueEntryPatchRequest
import com.tn.rxindexapp.data.remote.api.request.RefreshTokenRequest
import com.tn.rxindexapp.data.remote.api.request.SerialReserveRequest
import com.tn.rxindexapp.data.remote.api.request.UpdateProfileRequest
import com.tn.rxindexapp.data.remote.api.request.VerificationRequestBody
import com.tn.rxindexapp.data.remote.api.response.AssistantDto
import com.tn.rxindexapp.data.remote.api.response.AssistantListResponse
import com.tn.rxindexapp.data.remote.api.response.BootstrapDto
import com.tn.rxindexapp.data.remote.api.response.ChamberDto
import com.tn.rxindexapp.data.remote.api.response.DoctorProfileDto
import com.tn.rxindexapp.data.remote.api.response.FeedbackDto
import com.tn.rxindexapp.data.remote.api.response.NoticesResponse
import com.tn.rxindexapp.data.remote.api.response.OtpRequestResponse
import com.tn.rxindexapp.data.remote.api.response.OtpVerifyResponse
import com.tn.rxindexapp.data.remote.api.response.PreferredManufacturersDto
import com.tn.rxindexapp.data.remote.api.response.PrescriptionDeleteResponse
import com.tn.rxindexapp.data.remote.api.response.PrescriptionDto
import com.tn.rxindexapp.data.remote.api.response.PrescriptionSyncPageDto
import com.tn.rxindexapp.data.remote.api.response.PrescriptionVersionDto
import com.tn.rxindexapp.data.remote.api.response.PrintSettingsDto
import com.tn.rxindexapp.data.remote.api.response.PublicProfileDto
import com.tn.rxindexapp.data.remote.api.response.QueueBoardDto
import com.tn.rxindexapp.data.remote.api.response.QueueEntryDto
import com.tn.rxindexapp.data.remote.api.response.RefreshTokenResponse
import com.tn.rxindexapp.data.remote.api.response.SerialReservationDto
import com.tn.rxindexapp.data.remote.api.response.ShareLinkEnvelope
import com.tn.rxindexapp.data.remote.api.response.SpecialtiesResponse
import com.tn.rxindexapp.data.remote.api.response.VerificationResponseDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.onUpload
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.Headers
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.encodeURLPathPart
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Wraps HttpClient to expose Doctor API calls.
 */
class DoctorApi(
    private val client: HttpClient,
) {
    /**
     * Used only by getQueue, to turn an already parsed JsonElement into DTOs. Unknown keys are
     * skipped, so fields the server adds later do not make decoding fail. isLenient also accepts
     * quoting that strict JSON would reject.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
        isLenient = true
    }

    /**
     * Sends the channel and destination unchanged inside OtpRequestBody. The reply is decoded as
     * OtpRequestResponse.
     */
    suspend fun requestOtp(channel: String, destination: String): OtpRequestResponse =
        client.post("auth/otp/request") {
            setBody(OtpRequestBody(channel = channel, destination = destination))
        }.body()

    suspend fun verifyOtp(
        channel: String,
        destination: String,
        code: String,
        deviceId: String,
    ): OtpVerifyResponse =
        client.post("auth/otp/verify") {
            // The arguments are passed by position, so their order here must match the parameter
            // order of OtpVerifyRequest's constructor.
            setBody(OtpVerifyRequest(channel, destination, code, deviceId))
        }.body()

    // HTTP calls that refresh tokens, log out and fetch the doctor's profile.
    suspend fun refresh(refreshToken: String): RefreshTokenResponse =
        client.post("auth/refresh") { setBody(RefreshTokenRequest(refreshToken)) }
            .body()

    /**
     * The response is never read and nothing is returned, so a caller cannot tell from this method
     * whether the server accepted the token.
     */
    suspend fun logout(refreshToken: String) {
        client.post("auth/logout") { setBody(RefreshTokenRequest(refreshToken)) }
    }

    /** Fetches the doctor's profile. */
    suspend fun getProfile(): DoctorProfileDto =
        client.get("me/profile").body()

    /**
     * Sends the whole request object with PUT and returns the profile as the server sends it back.
     */
    suspend fun updateProfile(body: UpdateProfileRequest): DoctorProfileDto {
        return client.put("me/profile") {
            setBody(body)
        }.body()
    }

    /**
     * Returns the created chamber as the server builds it, including any server-assigned id.
     */
    suspend fun createChamber(body: ChamberCreateRequest): ChamberDto {
        return client.post("me/chambers") {
            setBody(body)
        }.body()
    }

    /**
     * The id goes into the path unchanged. Only what ChamberPatchRequest serializes is sent.
     */
    suspend fun updateChamber(id: String, body: ChamberPatchRequest): ChamberDto =
        client.patch("me/chambers/$id") { setBody(body) }.body()

    /**
     * Like the other Unit-returning calls, this ignores the response body.
     */
    suspend fun deleteChamber(id: String) {
        client.delete("me/chambers/$id")
    }

    /**
     * Wraps the id in ActiveChamberRequest and discards the reply.
     */
    suspend fun setActiveChamber(chamberId: String) {
        client.put("me/chambers/active") { setBody(ActiveChamberRequest(chamberId)) }
    }

    /**
     * documentUrl defaults to null, so a caller can request verification with only the
     * registration number.
     */
    suspend fun requestVerification(bmdcNumber: String, documentUrl: String? = null): VerificationResponseDto =
        client.post("me/verification/request") {
            setBody(VerificationRequestBody(bmdcNumber, documentUrl))
        }.body()

    // ── Verification ──────────────────────────────────────────────────────────

    suspend fun getVerification(): VerificationResponseDto =
        client.get("me/verification").body()

    /**
     * Sends a multipart body with a single part named "certificate" that holds the raw bytes. The
     * caller must supply a MIME type that matches the bytes, because nothing here checks it.
     */
    suspend fun uploadVerificationCertificate(
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
    ): VerificationResponseDto =
        client.post("me/verification/certificate") {
            setBody(MultiPartFormDataContent(
                formData {
                    // The part name comes from the key. The headers add only the content type and
                    // a filename, and the filename is placed inside quotes unchanged.
                    append("certificate", bytes, HeadersBuilder().also {
                        it.append("Content-Type", mimeType)
                        it.append("Content-Disposition", "filename=\"$fileName\"")
                    }.build())
                }
            ))
        }.body()

    // ── Public Profile Visibility ─────────────────────────────────────────────

    suspend fun setPublicProfileVisible(isPublic: Boolean) {
        // Sends only the boolean flag and ignores the response.
        client.put("me/public-profile/visibility") {
            setBody(PublicProfileVisibilityRequest(isPublic))
        }
    }

    /**
     * Reads the doctor's own public profile, not a public endpoint.
     */
    suspend fun getPublicProfile(): PublicProfileDto =
        client.get("me/public-profile").body()


    /**
     * Returns the stored profile, so a caller can replace its local copy with the result.
     */
    suspend fun putPublicProfile(body: PublicProfileUpdateRequest): PublicProfileDto =
        client.put("me/public-profile") { setBody(body) }.body()

    suspend fun uploadPublicProfilePhoto(
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
        onProgress: (Float) -> Unit = {}
    ): PublicProfileDto {
        // Uses preparePost and execute so the onUpload listener is attached to this one request.
        val response = client.preparePost("me/public-profile/photo") {
            onUpload { bytesSentTotal, contentLength ->
                // Reports the upload progress as a fraction of the total size
                if (contentLength != null && contentLength > 0) {
                    onProgress(bytesSentTotal.toFloat() / contentLength)
                }
            }
            setBody(
                MultiPartFormDataContent(
                    formData {
                        append(
                            key = "photo",
                            value = bytes,
                            headers = Headers.build {
                                append(HttpHeaders.ContentType, mimeType)
                                append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
                            }
                        )
                    }
                )
            )
        }.execute()
        // Decodes the upload reply as the updated public profile.
        return response.body()
    }

    suspend fun getSpecialties(): SpecialtiesResponse {
        // This path sits outside "me/", unlike the doctor-specific calls.
        val response = client.prepareGet("public/specialties").execute()
        return response.body()
    }

    // Suspend calls that fetch the assistant list and create a new assistant
    // through the HTTP client.
    suspend fun getAssistants(): AssistantListResponse = client.get("me/assistants").body()

    /**
     * Returns the created assistant as the server stores it.
     */
    suspend fun createAssistant(body: AssistantCreateRequest): AssistantDto =
        client.post("me/assistants") { setBody(body) }.body()

    suspend fun updateAssistant(id: String, body: AssistantPatchRequest): AssistantDto =
        client.patch("me/assistants/$id") { setBody(body) }.body()

    /**
     * The id is placed in the path unchanged, and the reply is ignored.
     */
    suspend fun deleteAssistant(id: String) {
        client.delete("me/assistants/$id")
    }

    /**
     * Returns the stored feedback record decoded as FeedbackDto.
     */
    suspend fun postFeedback(body: FeedbackRequestBody): FeedbackDto =
        client.post("me/feedback") { setBody(body) }.body()

    suspend fun getPrintSettings(): PrintSettingsDto {
        return client.get("me/print-settings").body()
    }
    /**
     * Sends and receives the same DTO type, so the caller passes a complete settings object rather
     * than a partial change.
     */
    suspend fun putPrintSettings(body: PrintSettingsDto): PrintSettingsDto {
        return client.put("me/print-settings") {
            setBody(body)
        }.body()
    }
    suspend fun getPreferredManufacturers(): PreferredManufacturersDto {
        return client.get("me/preferred-manufacturers").body()
    }

    /** PUT /me/preferred-manufacturers with the given manufacturer UUIDs. */
    suspend fun putPreferredManufacturers(uuids: List<String>): PreferredManufacturersDto =
        client.put("me/preferred-manufacturers") {
            // Sends the whole list. An empty list is sent as it is rather than being skipped.
            setBody(PreferredManufacturersRequest(uuids))
        }.body()

    /** GET /me/bootstrap. */
    suspend fun bootstrap(): BootstrapDto = client.get("me/bootstrap").body()

    /** GET /me/notices?platform={platform}. */
    suspend fun notices(platform: String): NoticesResponse =
        client.get("me/notices") { parameter("platform", platform) }.body()

    /** Fetches the current prescription version from the server. */
    suspend fun prescriptionVersion(): PrescriptionVersionDto =
        client.get { url("me/prescriptions/version") }.body()

    /** Fetches one page of prescription sync data, starting from [since], with at most [limit] entries. */
    suspend fun prescriptionSync(since: Long, limit: Int = 200): PrescriptionSyncPageDto =
        client.get {
            // Setting url() inside the builder has the same effect as passing the path string. For
            // example, since=0 and the default limit give me/prescriptions/sync?since=0&limit=200.
            url("me/prescriptions/sync")
            parameter("since", since)
            parameter("limit", limit)
        }.body()

    /** GET me/queue?date&chamberId */
    suspend fun getQueue(date: String? = null, chamberId: String? = null): List<QueueEntryDto> {
        // Accept either a bare array of entries or a queue board object holding them.
        val raw: JsonElement = client.get("me/queue") {
            // A null date or chamberId adds no query parameter at all, so the server's defaults
            // apply.
            date?.let { parameter("date", it) }
            chamberId?.let { parameter("chamberId", it) }
        }.body()
        // A bare array is decoded as entries. An object is decoded as a QueueBoardDto and only its
        // entries are kept. Any other JSON value, such as null or a number, gives an empty list
        // instead of an error.
        return when (raw) {
            is JsonArray -> json.decodeFromJsonElement(ListSerializer(QueueEntryDto.serializer()), raw)
            is JsonObject -> json.decodeFromJsonElement(QueueBoardDto.serializer(), raw).entries
            else -> emptyList()
        }
    }

    /** GET me/sync/queue?since&limit */
    suspend fun syncQueue(since: Long, limit: Int? = null): QueueBoardDto = client.get("me/sync/queue") {
        // since is always sent. limit is added only when not null, so a null limit leaves the page
        // size to the server.
        parameter("since", since)
        limit?.let { parameter("limit", it) }
    }.body()

    /**
     * Returns the new entry as created by the server.
     */
    suspend fun createQueueEntry(body: QueueEntryCreateRequest): QueueEntryDto =
        client.post("me/queue") { setBody(body) }.body()

    /**
     * The id is interpolated into the path, and the patched entry is returned.
     */
    suspend fun updateQueueEntry(id: String, body: QueueEntryPatchRequest): QueueEntryDto =
        client.patch("me/queue/$id") { setBody(body) }.body()

    /**
     * Cancels with DELETE and ignores the reply.
     */
    suspend fun cancelQueueEntry(id: String) {
        client.delete("me/queue/$id")
    }

    /**
     * call, skip and complete each POST to a sub-path with no body. The server applies the state
     * change, and the caller gets nothing back.
     */
    suspend fun callQueueEntry(id: String) {
        client.post("me/queue/$id/call")
    }

    suspend fun skipQueueEntry(id: String) {
        client.post("me/queue/$id/skip")
    }

    suspend fun completeQueueEntry(id: String) {
        client.post("me/queue/$id/complete")
    }

    /** Reserves `count` serials for the device `deviceId`. */
    suspend fun reserveSerials(count: Int, deviceId: String): SerialReservationDto =
        client.post("me/prescriptions/serials/reserve") {
            // The version field is always DEFAULT_VERSION, so callers control only the count and
            // the device.
            setBody(SerialReserveRequest(count = count, deviceId = deviceId, v = SerialReserveRequest.DEFAULT_VERSION))
        }.body()

    /** Looks up the e-rx by its serial. */
    suspend fun prescriptionBySerial(serial: String): PrescriptionDto =
        client.get("me/prescriptions/by-serial/${serial.encodeURLPathPart()}").body()

    /** Records an e-rx. */
    suspend fun postPrescription(body: PrescriptionDto): PrescriptionDto =
        client.post("me/prescriptions") {
            // Returns the prescription as the server stored it, which may differ from what was
            // sent.
            setBody(body)
        }.body()

    /**
     * Sends the full DTO to the path for the given id, not a partial patch.
     */
    suspend fun putPrescription(id: String, body: PrescriptionDto): PrescriptionDto =
        client.put("me/prescriptions/$id") { setBody(body) }.body()

    /**
     * Unlike the other deletes, this one decodes the reply into PrescriptionDeleteResponse.
     */
    suspend fun deletePrescription(id: String): PrescriptionDeleteResponse =
        client.delete("me/prescriptions/$id").body()

    /**
     * POSTs with no body. The server builds the link from the prescription id in the path.
     */
    suspend fun createShareLink(id: String): ShareLinkEnvelope =
        client.post("me/prescriptions/$id/share").body()
}
