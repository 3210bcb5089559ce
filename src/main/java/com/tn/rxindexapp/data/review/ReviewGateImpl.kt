package com.tn.rxindexapp.data.review

import com.tn.rxindexapp.domain.review.ReviewGate
import com.tn.rxindexapp.domain.review.ReviewStore
import com.tn.rxindexapp.domain.review.ReviewTrigger
import com.tn.rxindexapp.util.nowMillis

import kotlinx.coroutines.flow.first

/**
 * In-app review trigger policy.
 *
 * All of these must hold for a [ReviewTrigger] to request the review:
 *  • first launch ≥ [minDays] days ago
 *  • total sessions ≥ [minSessions]
 *  • total prescriptions ≥ [minPrescriptions]
 *  • ≥ [cooldownDays] days since the last ask
 *  • fewer than [lifetimeCap] asks ever
 */
class ReviewGateImpl(
    private val store: ReviewStore,
    private val now: () -> Long = ::nowMillis,
    private val minDays: Int = 7,
    private val minSessions: Int = 5,
    private val minPrescriptions: Int = 3,
    private val cooldownDays: Int = 60,
    private val lifetimeCap: Int = 3,
) : ReviewGate {

    override suspend fun onSessionStarted() {
        store.ensureFirstLaunch(now())
        store.incrementSession()
    }

    override suspend fun shouldRequestReview(trigger: ReviewTrigger?, prescriptions: Int): Boolean {
        val s = store.getState().first()
        // A zero first launch means no session has been recorded yet; refuse rather than measuring
        // days from the epoch.
        if (s.firstLaunchMs == 0L) return false
        // Integer division floors: 6.9 days counts as 6, so minDays = 7 needs seven full days.
        val daysSinceInstall = (now() - s.firstLaunchMs) / MILLIS_PER_DAY
        // Never asked maps to Long.MAX_VALUE so the cooldown check passes.
        val daysSinceAsked = if (s.lastAskedMs == 0L) Long.MAX_VALUE else (now() - s.lastAskedMs) / MILLIS_PER_DAY
        return daysSinceInstall >= minDays &&
            s.sessions >= minSessions &&
            prescriptions >= minPrescriptions &&
            daysSinceAsked >= cooldownDays &&
            s.askCount < lifetimeCap
    }

    override suspend fun onReviewRequested() {
        store.recordAsked(now())
    }

    private companion object {
        /**
         * 86,400,000 ms.
         */
        const val MILLIS_PER_DAY = 24L * 60 * 60 * 1000
    }
}
