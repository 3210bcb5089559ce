/*
 * Describes one chamber decoded from remote JSON; only id is required, and other fields fall back
 * to defaults when absent.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * Missing fees stay null, so they can be told apart from zero, while missing text fields become
 * empty strings.
 */
@Serializable
data class ChamberDto(
    val id: String,
    val name: String = "",
    val address: String = "",
    val phone: String = "",
    val hours: String = "",
    val district: String = "",
    val visitFee: Int? = null,
    val followUpFee: Int? = null,
    val reportFee: Int? = null,
    val currency: String = "BDT",
)
