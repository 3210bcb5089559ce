/*
 * Satisfies AnalyticsTracker with bodies that ignore every argument, so callers needing a tracker
 * can receive one that records nothing.
 */
package com.tn.rxindexapp.util.analytics

/**
 * A no-operation implementation of [AnalyticsTracker] that does nothing.
 */
class NoOpAnalyticsTracker : AnalyticsTracker {
    /**
     * Parameter defaults come from the interface; an override cannot redeclare them.
     */
    override fun trackScreenView(
        screenName: String,
        screenClass: String?,
        additionalParams: Map<String, Any>
    ) {
        // No-op
    }

    override fun trackEvent(eventName: String, params: Map<String, Any>) {
        // No-op
    }

    override fun trackError(
        errorType: String,
        errorMessage: String,
        additionalContext: Map<String, Any>
    ) {
        // No-op
    }

    override fun setUserProperties(properties: Map<String, String>) {
        // No-op
    }
}
