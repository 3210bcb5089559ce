package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

// Networking DTO for the public profile part of the profile API payload.

@Serializable
data class ProfilePublicProfileDto(
    val visible: Boolean? = null,
    val isPublic: Boolean? = null,
    val url: String? = null,
    val publicUrl: String? = null
) {
    // isPublic takes precedence over visible when both are present.
    fun isVisible(): Boolean = isPublic ?: visible ?: false

    /**
     * publicUrl wins whenever non-null, even if empty; url is the fallback, and null if both are
     * absent.
     */
    fun getProfileUrl(): String? = publicUrl ?: url
}
