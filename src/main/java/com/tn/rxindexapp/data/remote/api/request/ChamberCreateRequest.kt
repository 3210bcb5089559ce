package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

/**
 * Payload to create a chamber on the server.
 * [id] is optional.
 */
@Serializable
data class ChamberCreateRequest(
    val id: String? = null,
    val name: String,
    val address: String,
    val phone: String,
    val hours: String,
    val district: String = "",
    val visitFee: Int? = null,
    val followUpFee: Int? = null,
    val reportFee: Int? = null,
)
