package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * Verification status of a profile.
 */
@Serializable
data class ProfileVerificationDto(
    val status: String = "UNVERIFIED",
    val rejectionReason: String? = null,
    val hasCertificate: Boolean = false,
    val rejectedPendingApproval: Boolean = false
)
