/*
 * Serializable request payload carrying a channel and a destination string.
 */
package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequestBody(
    val channel: String,
    val destination: String,
)
