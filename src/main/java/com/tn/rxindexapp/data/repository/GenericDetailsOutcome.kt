package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.remote.sync.GenericDetailsDto

/**
 * The result of a generic-details lookup.
 */
sealed interface GenericDetailsOutcome {
    /** Success — the details are from the server (`fromCache = false`) or the cache (`true`). */
    data class Loaded(val details: GenericDetailsDto, val fromCache: Boolean) : GenericDetailsOutcome
    /** No network connection. */
    data object Offline : GenericDetailsOutcome
    /** The request was rate-limited. */
    data object Throttled : GenericDetailsOutcome
    /** The details are not available. */
    data object NotAvailable : GenericDetailsOutcome
    /** The request was blocked. */
    data object Blocked : GenericDetailsOutcome
    /** An unexpected failure. */
    data class Failed(val cause: Throwable) : GenericDetailsOutcome
}
