package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.response.PublicProfileDto
import com.tn.rxindexapp.data.remote.api.response.SpecialtiesResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.onUpload
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

class DoctorApi(private val client: HttpClient) {

    /**
     * Uploads the image as a single multipart part named "photo" and returns the profile parsed
     * from the response body.
     */
    suspend fun uploadPublicProfilePhoto(
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
        onProgress: (Float) -> Unit = {}
    ): PublicProfileDto {
        val response = client.preparePost("me/public-profile/photo") {
            // Progress is reported only when the total size is known and positive, so a missing
            // length never triggers a divide by zero; onProgress then may never be called.
            onUpload { bytesSentTotal, contentLength ->
                // Reports the upload progress as a fraction of the total size
                if (contentLength != null && contentLength > 0) {
                    // For example, 512 of 2048 bytes sent gives 0.25.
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
        return response.body()
    }

    suspend fun getSpecialties(): SpecialtiesResponse {
        val response = client.prepareGet("public/specialties").execute()
        return response.body()
    }
}
