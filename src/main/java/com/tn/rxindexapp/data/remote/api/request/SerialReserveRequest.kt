/*
 * Serializable request body where only deviceId has a default (null).
 */
package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

@Serializable
data class SerialReserveRequest(
    val count: Int,
    val deviceId: String? = null,
    val v: Int,
) {
    companion object {
        /**
         * A value callers may pass for v; it is not applied automatically.
         */
        const val DEFAULT_VERSION = 2
    }
}
