package com.tn.rxindexapp.domain.review

/**
 * Prescription actions that may lead to a review request.
 */
enum class ReviewTrigger {
    /**
     * Each constant names a prescription action that can lead to a review request.
     */
    PRESCRIPTION_SHARED,
    PRESCRIPTION_PRINTED,
    PRESCRIPTION_FINISHED,
}
