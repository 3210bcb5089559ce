package com.tn.rxindexapp.domain.firebase

/**
 * Fetches a runtime base-URL override, or null if no override is available.
 */
interface BaseUrlRepository {
    /**
     * Suspends, so implementations may do network or storage work before returning.
     */
    suspend fun fetchBaseUrl(): String?
}
