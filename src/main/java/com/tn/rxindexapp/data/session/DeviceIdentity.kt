package com.tn.rxindexapp.data.session

import com.tn.rxindexapp.data.local.datastore.Prefs

import java.util.UUID

/**
 * Installation-scoped device id. Generated once and persisted in [Prefs].
 */
class DeviceIdentity(private val prefs: Prefs) {

    /** Returns the persisted device id, generating + persisting one on first call. */
    suspend fun deviceId(): String {
        val existing = prefs.getDeviceId()
        // Ids shorter than four characters, including empty, count as missing and are replaced.
        if (existing != null && existing.length >= 4) return existing
        // 36 characters, so it passes the length check above.
        val fresh = UUID.randomUUID().toString()
        prefs.setDeviceId(fresh)
        return fresh
    }
}
