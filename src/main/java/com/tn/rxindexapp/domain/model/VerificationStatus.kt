/*
 * Serializable list of the four states a verification can take.
 */
package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class VerificationStatus { Unverified, Pending, Verified, Rejected }
