package com.tn.rxindexapp.util.logging

/**
 * Common error types for categorizing errors across the application.
 */
object ErrorType {
    /** Network connectivity or API errors */
    const val NETWORK_ERROR = "network_error"
    
    /** Data loading or parsing errors */
    const val DATA_LOADING_ERROR = "data_loading_error"

    /** Navigation or routing errors */
    const val NAVIGATION_ERROR = "navigation_error"
    
    /** State persistence or restoration errors */
    const val STATE_RESTORATION_ERROR = "state_restoration_error"
    
    /** Input validation errors */
    const val VALIDATION_ERROR = "validation_error"
    
    /** Unknown or unexpected errors */
    const val UNKNOWN_ERROR = "unknown_error"
}
