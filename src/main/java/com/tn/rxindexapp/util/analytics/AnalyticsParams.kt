package com.tn.rxindexapp.util.analytics

/**
 * Keys for the params maps passed to AnalyticsTracker; changing a value changes the key every
 * caller emits.
 */
object AnalyticsParams {
    // Navigation Screen View parameters
    const val SCREEN_NAME = "screen_name"
    const val SCREEN_CLASS = "screen_class"
    const val NAVIGATION_ITEM = "navigation_item"
    
    // Error parameters
    const val ERROR_TYPE = "error_type"
    const val ERROR_CODE = "error_code"
    const val ERROR_MESSAGE = "error_message"
    
    // Drug Details parameters
    const val DRUG_ID = "drug_id"
    const val DRUG_NAME = "drug_name"
    
    // UI Interaction parameters
    const val IS_EXPANDED = "is_expanded"
}
