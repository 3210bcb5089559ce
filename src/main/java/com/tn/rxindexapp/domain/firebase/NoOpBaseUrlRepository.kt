package com.tn.rxindexapp.domain.firebase

/**
 * No-op implementation that never provides a base-URL override.
 */
class NoOpBaseUrlRepository : BaseUrlRepository {
    /**
     * Returns immediately without suspending or doing any I/O.
     */
    override suspend fun fetchBaseUrl(): String? = null
}
