/*
 * Holds the profile fields sent for an update, serialized through kotlinx.serialization.
 */
package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

/**
 * Only the two specialty fields are optional, defaulting to null when omitted.
 */
@Serializable
data class UpdateProfileRequest(
    val name: String,
    val degrees: String,
    val designation: String,
    val bmdcNumber: String,
    val institute: String,
    val specialtyKey: String? = null,
    val specialtyOther: String? = null,
)
