package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.response.OpenFdaLabelResponse
import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.data.remote.network.BaseUrlProvider
import com.tn.rxindexapp.data.remote.network.safeApiCall

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/**
 * Client for the OpenFDA drug-label API.
 */
class OpenFdaApiService(private val client: HttpClient) {

    suspend fun getLabelByGenericName(
        genericName: String,
    ): ApiResponse<OpenFdaLabelResponse> = safeApiCall {
        client.get(labelUrl) {
            // Exact quoted match on the lowercased name. For example, "Paracetamol" becomes
            // openfda.generic_name:"paracetamol".
            parameter("search", "openfda.generic_name:\"${genericName.lowercase()}\"")
            // Only the first matching label is requested.
            parameter("limit", 1)
        }.body<OpenFdaLabelResponse>()
    }

    private companion object {
        /**
         * The label endpoint under the openFDA root; the JVM system property `rxindex.openFdaUrl`
         * or the environment variable `RXINDEX_OPENFDA_URL` gives another root.
         */
        val labelUrl: String =
            (BaseUrlProvider.sanitize(System.getProperty("rxindex.openFdaUrl"))
                ?: BaseUrlProvider.sanitize(System.getenv("RXINDEX_OPENFDA_URL"))
                ?: "https://api.fda.gov/") + "drug/label.json"
    }
}
