package com.tn.rxindexapp.util.network

/**
 * isOnline may guess yes and isDefinitelyOffline may guess no, so the two need not agree.
 */
interface ConnectivityChecker {
    /**
     * Best-effort: true if device appears online.
     * On some platforms, it may return true optimistically.
     */
    fun isOnline(): Boolean

    /**
     * Best-effort: true only when we are confident the device is offline.
     * Prefer false when unsure so normal network error handling applies.
     */
    fun isDefinitelyOffline(): Boolean
}
