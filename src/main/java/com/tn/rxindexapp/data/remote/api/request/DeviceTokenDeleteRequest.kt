package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body of the device-token DELETE; the key matches [DeviceTokenUpdateRequest]'s. */
@Serializable
data class DeviceTokenDeleteRequest(
    @SerialName("device_token")
    val deviceToken: String,
)
