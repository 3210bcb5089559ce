/*
 * Doctor profile decoded with kotlinx.serialization; every field has a default, so absent keys
 * decode to empty strings, null or no chambers.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * Nothing here links activeChamberId to an entry in chambers, so readers must handle no match.
 */
@Serializable
data class DoctorProfileDto(
    val id: String = "",
    val name: String = "",
    val degrees: String = "",
    val designation: String = "",
    val bmdcNumber: String = "",
    val institute: String = "",
    val specialtyKey: String? = null,
    val specialtyOther: String? = null,
    val specialtyLabel: String? = null,
    val specialtyStatus: String? = null,
    val activeChamberId: String? = null,
    val chambers: List<ChamberDto> = emptyList(),
    val verification: ProfileVerificationDto? = null,
    val publicProfile: ProfilePublicProfileDto? = null,
    val accountStatus: String? = null,
    val blockReason: String? = null
)
