/*
 * Serializable user record in which id and role are required, while phone and email default to
 * null when absent.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

@Serializable
data class OtpVerifyUser(
    val id: String,
    val role: String,
    val phone: String? = null,
    val email: String? = null,
)
