/*
 * Holds a verification status payload decoded with kotlinx.serialization, carrying review
 * timestamps, a rejection reason and public profile details.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * Absent JSON fields take these defaults, so an empty object decodes as UNVERIFIED with every flag
 * false.
 */
@Serializable
data class VerificationResponseDto(
    val status: String = "UNVERIFIED",
    val requestedAt: Long? = null,
    val reviewedAt: Long? = null,
    val rejectionReason: String? = null,
    val slug: String? = null,
    val publicUrl: String? = null,
    val publicProfileVisible: Boolean = false,
    val hasCertificate: Boolean = false,
    val rejectedPendingApproval: Boolean = false,
)
