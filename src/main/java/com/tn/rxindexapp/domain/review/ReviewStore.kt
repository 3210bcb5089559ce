package com.tn.rxindexapp.domain.review

import kotlinx.coroutines.flow.Flow

/**
 * Holds and updates [ReviewState], which is read as a [Flow].
 */
interface ReviewStore {
    fun getState(): Flow<ReviewState>
    /** Records the first launch time at [nowMs]. */
    suspend fun ensureFirstLaunch(nowMs: Long)
    suspend fun incrementSession()
    /**
     * Records a review request at [nowMs].
     */
    suspend fun recordAsked(nowMs: Long)
}
