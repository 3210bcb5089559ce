/*
 * Holds one assistant record decoded from JSON, with its chamber link, verification, account
 * status and fee permission.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * Only id is required; any absent key takes its default below, so a missing accountStatus becomes
 * "ACTIVE".
 */
@Serializable
data class AssistantDto(
    val id: String,
    val name: String = "",
    val phone: String = "",
    val chamberId: String? = null,
    val chamberName: String = "",
    val pending: Boolean = false,
    val phoneVerified: Boolean = false,
    val accountStatus: String = "ACTIVE",
    val canCollectFees: Boolean = false,
    val lastLoginAt: Long? = null,
    val createdAt: Long = 0L
)
