/*
 * Keeps the device's FCM token in Prefs and sends it through ApiService. updateDeviceToken posts
 * the token and then saves it. registerStoredToken re-posts the saved token, and
 * unregisterDeviceToken deletes it remotely before clearing it locally.
 */
package com.tn.rxindexapp.domain.firebase

import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.remote.api.ApiService
import com.tn.rxindexapp.data.remote.api.request.DeviceTokenUpdateRequest
import com.tn.rxindexapp.data.remote.api.response.DeviceTokenUpdateResponse
import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.ui.components.isAndroidPlatform

class DeviceTokenRepositoryImpl(
    private val apiService: ApiService,
    private val prefs: Prefs,
) : DeviceTokenRepository {

    override suspend fun updateDeviceToken(
        deviceToken: String,
        deviceType: String
    ): ApiResponse<DeviceTokenUpdateResponse> {
        val response = apiService.updateDeviceToken(
            DeviceTokenUpdateRequest(
                deviceToken = deviceToken,
                deviceType = deviceType
            )
        )
        // The token is saved whatever the response says, so an unsuccessful update still stores
        // it; if the call throws, nothing is saved.
        prefs.setFcmToken(deviceToken)
        return response
    }

    override suspend fun rememberTokenLocally(deviceToken: String) {
        prefs.setFcmToken(deviceToken)
    }

    override suspend fun registerStoredToken() {
        // With no stored token, nothing is sent.
        val storedToken = prefs.getFcmToken() ?: return
        val deviceType = if (isAndroidPlatform()) "android" else "desktop"
        updateDeviceToken(storedToken, deviceType)
    }

    override suspend fun unregisterDeviceToken() {
        val storedToken = prefs.getFcmToken() ?: return
        apiService.deleteDeviceToken(storedToken)
        // The token is cleared only after the delete call returns; if that call throws, the token
        // stays stored.
        prefs.setFcmToken(null)
    }
}
