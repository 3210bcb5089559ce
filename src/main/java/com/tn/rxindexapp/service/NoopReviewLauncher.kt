package com.tn.rxindexapp.service

import com.tn.rxindexapp.domain.review.ReviewLauncher

/** Desktop has no in-app review; launching always reports false. */
class NoopReviewLauncher : ReviewLauncher {
    /**
     * Returns false without showing anything.
     */
    override suspend fun launch() = false
}
