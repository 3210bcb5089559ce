/*
 * Decoded reply to one-time-code verification; decoding fails unless accessToken, refreshToken and
 * user are present, while tokenType defaults to Bearer.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

@Serializable
data class OtpVerifyResponse(
    val tokenType: String = "Bearer",
    val accessToken: String,
    val refreshToken: String,
    val verified: Boolean = false,
    val user: OtpVerifyUser
)
