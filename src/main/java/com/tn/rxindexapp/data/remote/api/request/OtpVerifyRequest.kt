/*
 * Serializable payload of channel, destination and code; deviceId defaults to null when omitted.
 */
package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

@Serializable
data class OtpVerifyRequest(
    val channel: String,
    val destination: String,
    val code: String,
    val deviceId: String? = null,
)
