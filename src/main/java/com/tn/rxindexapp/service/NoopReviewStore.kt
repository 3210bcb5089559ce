package com.tn.rxindexapp.service

import com.tn.rxindexapp.domain.review.ReviewState
import com.tn.rxindexapp.domain.review.ReviewStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** Review store with a fixed zeroed state that ignores all updates. */
class NoopReviewStore : ReviewStore {
    /**
     * A single emission of an all-zero state; the update methods below never change it.
     */
    override fun getState(): Flow<ReviewState> = flowOf(
        ReviewState(0L, 0, 0L, 0)
    )

    override suspend fun ensureFirstLaunch(nowMs: Long) = Unit

    override suspend fun incrementSession() = Unit

    override suspend fun recordAsked(nowMs: Long) = Unit
}
