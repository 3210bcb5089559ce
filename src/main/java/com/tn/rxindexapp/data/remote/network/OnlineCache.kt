package com.tn.rxindexapp.data.remote.network

import com.tn.rxindexapp.util.network.ConnectivityChecker
import io.ktor.client.plugins.api.createClientPlugin
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Avoids re-probing connectivity on every call when the state hasn't changed recently.
 * This cache is **not authoritative** — it only coalesces short bursts to reduce network traffic.
 */
private class OnlineCache(private val connectivity: ConnectivityChecker) {

    @Volatile private var checkedAt = 0L
    @Volatile private var offline: Boolean = false

    suspend fun isDefinitelyOffline(): Boolean {
        val now = System.currentTimeMillis()
        // A negative age, from the clock stepping back, falls outside the range and forces a fresh
        // probe.
        if (now - checkedAt in 0 until TTL_MS) return offline
        val value = withContext(Dispatchers.IO) { connectivity.isDefinitelyOffline() }
        // Written before checkedAt, so a caller that sees the new timestamp also sees this value.
        offline = value
        checkedAt = now
        return value
    }

    private companion object {
        const val TTL_MS = 2_000L
    }
}

/** Thrown instead of sending a request while the device is definitely offline. */
class OfflineException : IOException("No network connection")

/**
 * Fails a request up front, with [OfflineException], when [connectivity] is sure the device is
 * offline; the answer is cached for a short while through [OnlineCache].
 */
fun offlineGuard(connectivity: ConnectivityChecker) = createClientPlugin("OfflineGuard") {
    val cache = OnlineCache(connectivity)
    onRequest { _, _ ->
        if (cache.isDefinitelyOffline()) throw OfflineException()
    }
}
