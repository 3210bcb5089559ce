package com.tn.rxindexapp.domain.review

/**
 * Seam over the in-app review API.
 */
interface ReviewLauncher {
    /**
     * Asks to show the review flow and reports whether the launch happened.
     */
    suspend fun launch(): Boolean
}
