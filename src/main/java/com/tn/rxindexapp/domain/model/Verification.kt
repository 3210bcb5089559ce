/*
 * Carries a verification state for serialization; every field has a default, so absent fields
 * decode as unverified, hidden and without reason, link or certificate.
 */
package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Verification(
    val status: VerificationStatus = VerificationStatus.Unverified,
    val rejectionReason: String? = null,
    val publicUrl: String? = null,
    val publicProfileVisible: Boolean = false,
    val hasCertificate: Boolean = false,
    val rejectedPendingApproval: Boolean = false,
)
