package com.tn.rxindexapp.domain.repository

/** Typed result of one sync attempt. */
sealed interface SyncOutcome {
    /** Nothing to do. */
    data object UpToDate : SyncOutcome

    /** A new snapshot was stored. */
    data class Updated(val pages: Int, val version: Long) : SyncOutcome

    /** No network. */
    data object Offline : SyncOutcome

    /** Sync failed with [cause]. */
    data class Failed(val cause: Throwable) : SyncOutcome

    /** Device not eligible for syncing. */
    data object Blocked : SyncOutcome

    /** Await the throttle window before retrying. */
    data class Throttled(val retryAtMillis: Long) : SyncOutcome
}
