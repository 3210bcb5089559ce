/*
 * Declares the device-token operations: storing a token locally, sending it with a device type,
 * re-sending the stored token, and removing it.
 */
package com.tn.rxindexapp.domain.firebase

import com.tn.rxindexapp.data.remote.api.response.DeviceTokenUpdateResponse
import com.tn.rxindexapp.data.remote.network.ApiResponse

interface DeviceTokenRepository {
    suspend fun rememberTokenLocally(deviceToken: String)
    suspend fun updateDeviceToken(deviceToken: String, deviceType: String): ApiResponse<DeviceTokenUpdateResponse>
    suspend fun registerStoredToken()
    suspend fun unregisterDeviceToken()
}
