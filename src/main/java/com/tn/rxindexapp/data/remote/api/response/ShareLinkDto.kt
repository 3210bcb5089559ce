/*
 * Holds a share link's code, URL, expiry, consent and open counts as a kotlinx.serialization
 * class.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode to empty, zero, false or
 * null.
 */
@Serializable
data class ShareLinkDto(
    val code: String = "",
    val url: String = "",
    val validity: String = "",
    val expiresAt: Long = 0,
    val expired: Boolean = false,
    val consentedAt: Long? = null,
    val openCount: Int = 0,
    val firstOpenedAt: Long? = null,
    val lastOpenedAt: Long? = null,
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
)
