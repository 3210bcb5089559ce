package com.tn.rxindexapp.domain.review

/**
 * Gating decisions for the in-app review prompt.
 */
interface ReviewGate {
    /**
     * Returns whether a review prompt may be shown; [trigger] may be null.
     */
    suspend fun shouldRequestReview(trigger: ReviewTrigger?, prescriptions: Int): Boolean

    /** Records that a review prompt was requested. */
    suspend fun onReviewRequested()

    /** Called when an app session starts. */
    suspend fun onSessionStarted()
}
