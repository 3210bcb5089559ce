package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/** Reply to a device-token registration; nothing in it is required. */
@Serializable
data class DeviceTokenUpdateResponse(
    val message: String? = null,
)
