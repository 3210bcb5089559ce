package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

/**
 * Changes to a chamber. A null text field is left out; the fees have no default, so a cleared
 * fee is sent as null and clears it on the server too.
 */
@Serializable
data class ChamberPatchRequest(
    val name: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val hours: String? = null,
    val district: String? = null,
    val visitFee: Int?,
    val followUpFee: Int?,
    val reportFee: Int?,
)
