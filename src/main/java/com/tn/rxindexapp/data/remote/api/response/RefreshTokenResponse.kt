/*
 * Holds a token refresh response; tokenType defaults to Bearer and verified to false when the
 * input omits them.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenResponse(
    val tokenType: String = "Bearer",
    val accessToken: String,
    val refreshToken: String,
    val verified: Boolean = false,
)
