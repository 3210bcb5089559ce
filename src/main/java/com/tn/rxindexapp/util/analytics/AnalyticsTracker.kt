package com.tn.rxindexapp.util.analytics

/**
 * Interface for tracking analytics events throughout the application.
 */
interface AnalyticsTracker {
    /**
     * Track a screen view event.
     * @param screenName The name of the screen being viewed
     * @param screenClass The class name of the screen, if any
     * @param additionalParams Additional parameters to include with the event
     */
    fun trackScreenView(
        screenName: String,
        screenClass: String? = null,
        additionalParams: Map<String, Any> = emptyMap()
    )

    /**
     * Track an event with parameters.
     * @param eventName The name of the event to track
     * @param params Map of parameters associated with the event
     */
    fun trackEvent(eventName: String, params: Map<String, Any> = emptyMap())

    /**
     * Track an error event.
     * @param errorType The type of error that occurred
     * @param errorMessage Description of the error
     * @param additionalContext Any additional context about the error
     */
    fun trackError(
        errorType: String,
        errorMessage: String,
        additionalContext: Map<String, Any> = emptyMap()
    )

    /**
     * Set user properties that should be associated with all future events.
     * @param properties Map of user properties to set
     */
    fun setUserProperties(properties: Map<String, String>)
}
