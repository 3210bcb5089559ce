/*
 * Serves home-screen data from the local search history: a flow of recent searches mapped to
 * domain objects, a suspend call that wipes that history, and clinical insights. Suspend work runs
 * on ioDispatcher, which defaults to Dispatchers.IO and can be swapped through the constructor.
 * Each path handles errors differently: the flow turns them into an empty list, clearing rethrows
 * them, and insights wrap them in a Result.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.SearchHistoryDao
import com.tn.rxindexapp.data.mapper.toRecentSearch
import com.tn.rxindexapp.domain.model.ClinicalInsightsData
import com.tn.rxindexapp.domain.model.RecentSearch
import com.tn.rxindexapp.domain.repository.HomeRepository
import com.tn.rxindexapp.util.logging.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class HomeRepositoryImpl(
    private val searchHistoryDao: SearchHistoryDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : HomeRepository {

    companion object {
        private const val TAG = "HomeRepositoryImpl"
    }

    override fun getRecentSearches(): Flow<List<RecentSearch>> {
        Log.d(TAG, "Setting up recent searches flow")
        // The limit of 20 is handed to the DAO, so which rows come back and in what order depends
        // on its query; no dispatcher switch is applied, so collection runs in the collector's
        // context.
        return searchHistoryDao.getRecentSearches(20)
            .map { entities ->
                Log.d(TAG, "Mapping ${entities.size} search history entities")
                entities.map { it.toRecentSearch() }
            }
            .catch { throwable ->
                Log.e(TAG, "Error in recent searches flow", throwable)
                // Catch covers only upstream failures from the DAO or mapping; after the empty
                // list is emitted the flow completes, so collectors get no further updates.
                emit(emptyList())
            }
    }

    override suspend fun clearAllRecentSearches() {
        withContext(ioDispatcher) {
            try {
                Log.d(TAG, "Clearing all recent searches")
                searchHistoryDao.clearAll()
                Log.d(TAG, "All recent searches cleared successfully")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to clear recent searches", e)
                // Rethrowing after logging lets callers see the failure, and because
                // CancellationException is an Exception it is rethrown too, so cancellation still
                // propagates.
                throw e
            }
        }
    }

    override suspend fun getClinicalInsights(): Result<ClinicalInsightsData> {
        return withContext(ioDispatcher) {
            try {
                Log.d(TAG, "Fetching clinical insights (mock data)")
                // The result is always the mock data, so the failure branch runs only if mock()
                // throws.
                Result.success(ClinicalInsightsData.mock())
            } catch (e: Exception) {
                Log.e(TAG, "Failed to fetch clinical insights", e)
                Result.failure(e)
            }
        }
    }
}
