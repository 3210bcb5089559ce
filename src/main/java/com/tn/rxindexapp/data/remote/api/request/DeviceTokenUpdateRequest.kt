/*
 * Serializable body holding a device token and device type, encoded under the snake_case keys
 * device_token and device_type.
 */
package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenUpdateRequest(

    @SerialName("device_token")
    val deviceToken: String,

    @SerialName("device_type")
    val deviceType: String

)
