package com.tn.rxindexapp.domain.review

/**
 * Review-gating state.
 */
data class ReviewState(
    val firstLaunchMs: Long,
    val sessions: Int,
    val lastAskedMs: Long,
    val askCount: Int,
)
