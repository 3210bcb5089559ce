/*
 * Immutable record of an assistant account's identity, chamber link, status flags and last login
 * time.
 */
package com.tn.rxindexapp.domain.model

/**
 * chamberId may be null while chamberName is always required; the last four fields have defaults.
 */
data class AssistantAccount(
    val id: String,
    val name: String,
    val phone: String,
    val chamberId: String?,
    val chamberName: String,
    val pending: Boolean,
    val phoneVerified: Boolean = false,
    val accountStatus: String = "ACTIVE",
    val canCollectFees: Boolean = false,
    val lastLoginAt: Long? = null,
)
