package com.tn.rxindexapp.domain.repository

/** Investigation suggestions. */
interface InvestigationRepository {
    /** Loads the suggestion data ahead of use. */
    suspend fun warmUp()

    /** Suggestions shown for an empty query. */
    fun popular(limit: Int = 12): List<String>

    /** Suggestions matching [query]. */
    fun search(query: String, limit: Int = 8): List<String>
}
