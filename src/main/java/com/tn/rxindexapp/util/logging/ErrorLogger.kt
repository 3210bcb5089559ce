package com.tn.rxindexapp.util.logging

/**
 * Error logging interface that can be implemented
 * to integrate with various crash reporting and analytics services.
 */
interface ErrorLogger {
    /**
     * Log an error with associated exception and context.
     * 
     * @param tag The tag/category for the error
     * @param message Description of the error
     * @param throwable Optional exception that caused the error
     * @param context Additional key-value context for debugging
     */
    fun logError(
        tag: String,
        message: String,
        throwable: Throwable? = null,
        context: Map<String, String> = emptyMap()
    )

    /**
     * Log a warning that doesn't prevent operation but needs attention.
     * 
     * @param tag The tag/category for the warning
     * @param message Description of the warning
     * @param context Additional key-value context
     */
    fun logWarning(
        tag: String,
        message: String,
        context: Map<String, String> = emptyMap()
    )

    /**
     * Log debug information for development purposes.
     * 
     * @param tag The tag/category for the debug info
     * @param message Debug information
     */
    fun logDebug(tag: String, message: String)

    /**
     * Log general information about app state or user actions.
     * 
     * @param tag The tag/category for the information
     * @param message Information message
     */
    fun logInfo(tag: String, message: String)

    /**
     * Record a handled exception that doesn't crash the app.
     * Useful for non-fatal errors that should be tracked.
     * 
     * @param throwable The exception to record
     * @param context Additional context about when/how this occurred
     */
    fun recordException(
        throwable: Throwable,
        context: Map<String, String> = emptyMap()
    )

    /**
     * Set a custom key-value pair for error reporting.
     * 
     * @param key The identifier key
     * @param value The identifier value
     */
    fun setCustomKey(key: String, value: String)
}
