/*
 * Decoded reply to a one-time-code request; absent JSON fields default to false, zero or null.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequestResponse(
    val sent: Boolean = false,
    val expiresInMinutes: Int = 0,
    val devCode: String? = null
)
