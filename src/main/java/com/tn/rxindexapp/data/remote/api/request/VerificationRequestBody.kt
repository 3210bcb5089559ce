package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

/**
 * The document URL defaults to null, so a request can send only the BMDC number.
 */
@Serializable
data class VerificationRequestBody(
    val bmdcNumber: String,
    val documentUrl: String? = null   // document URL, may be null
)
