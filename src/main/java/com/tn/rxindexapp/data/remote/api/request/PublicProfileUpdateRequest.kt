/*
 * Serializable public-profile update body; every field defaults to null, so a caller passes only
 * the values it sets.
 */
package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

@Serializable
data class PublicProfileUpdateRequest(
    val bio: String? = null,
    val phoneE164: String? = null,
    val phoneDisplay: String? = null,
    val specialty: String? = null,
    val expertise: List<String>? = null,
    val experienceYears: Int? = null,
)
