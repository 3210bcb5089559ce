package com.tn.rxindexapp.domain.repository

import com.tn.rxindexapp.domain.model.ClinicalInsightsData
import com.tn.rxindexapp.domain.model.RecentSearch
import kotlinx.coroutines.flow.Flow

/**
 * Operations related to the Home screen's recent-searches list and insights.
 */
interface HomeRepository {
    /** Recent searches as a live list. */
    fun getRecentSearches(): Flow<List<RecentSearch>>

    /** Wipes the entire recent-searches list. */
    suspend fun clearAllRecentSearches()

    /**
     * Returns aggregated clinical insights.
     */
    suspend fun getClinicalInsights(): Result<ClinicalInsightsData>
}
