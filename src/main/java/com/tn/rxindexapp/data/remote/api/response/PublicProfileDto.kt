/*
 * Models a public profile decoded with kotlinx.serialization. Every field is nullable and defaults
 * to null, so keys missing from the JSON decode without error.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * avatarUrl has only a getter and no backing field, so the serializer skips it. For example,
 * photoUrl " " with photo "a.png" yields "a.png".
 */
@Serializable
data class PublicProfileDto(
    val bio: String? = null,
    val city: String? = null,
    val phoneE164: String? = null,
    val phoneDisplay: String? = null,
    val specialty: String? = null,
    val specialtyKey: String? = null,
    val specialtyOther: String? = null,
    val specialtyLabel: String? = null,
    val specialtyStatus: String? = null,
    val expertise: List<String>? = null,
    val experienceYears: Int? = null,
    val photoUrl: String? = null,
    val photo: String? = null,
    val isPublic: Boolean? = null,
    val publicUrl: String? = null,
    val verificationStatus: String? = null,
) {
    // Prefers photoUrl, falls back to photo; blank values count as missing.
    val avatarUrl: String?
        get() = photoUrl?.takeIf { it.isNotBlank() } ?: photo?.takeIf { it.isNotBlank() }
}
