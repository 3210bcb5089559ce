package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.request.PublicProfileVisibilityRequest
import com.tn.rxindexapp.data.remote.api.response.VerificationResponseDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.HeadersBuilder

class DoctorApi(
    private val client: HttpClient,
) {

    // ── Verification ──────────────────────────────────────────────────────────

    suspend fun getVerification(): VerificationResponseDto =
        client.get("me/verification").body()

    suspend fun uploadVerificationCertificate(
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
    ): VerificationResponseDto =
        client.post("me/verification/certificate") {
            setBody(MultiPartFormDataContent(
                formData {
                    append("certificate", bytes, HeadersBuilder().also {
                        // mimeType is sent unchanged as this part's type and is not checked
                        // against the bytes.
                        it.append("Content-Type", mimeType)
                        // The filename parameter marks this part as a file upload rather than a
                        // plain form field; fileName is inserted between quotes as given.
                        it.append("Content-Disposition", "filename=\"$fileName\"")
                    }.build())
                }
            ))
        }.body()

    // ── Public Profile Visibility ─────────────────────────────────────────────

    suspend fun setPublicProfileVisible(isPublic: Boolean) {
        // The response body is never read, so this returns Unit once the request completes.
        client.put("me/public-profile/visibility") {
            setBody(PublicProfileVisibilityRequest(isPublic))
        }
    }
}
