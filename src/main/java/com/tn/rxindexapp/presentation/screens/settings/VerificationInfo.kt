/*
 * Bundles verification status with an optional rejection reason and public URL, profile visibility
 * and certificate flag.
 */
package com.tn.rxindexapp.presentation.screens.settings

data class VerificationInfo(
    val status: VerificationState = VerificationState.Unverified,
    val rejectionReason: String? = null,
    val publicUrl: String? = null,
    val publicProfileVisible: Boolean = false,
    val hasCertificate: Boolean = false,
)
