package com.tn.rxindexapp.util.analytics

/**
 * Analytics events specific to the Drug Details feature.
 */
object DrugDetailsAnalyticsEvents {
    /**
     * Screen view event for drug details screen.
     */
    const val SCREEN_VIEW = "drug_details_screen_view"

    /**
     * Event triggered when user clicks the add to prescription button.
     */
    const val ADD_TO_PRESCRIPTION_CLICKED = "drug_details_add_to_prescription"

    /**
     * Event triggered when user clicks to show alternatives.
     */
    const val SHOW_ALTERNATIVES_CLICKED = "drug_details_show_alternatives"

    /**
     * Events triggered when user expands/collapses indications section.
     */
    const val INDICATIONS_EXPANDED = "drug_details_indications_expanded"
    /**
     * Expansion state lives in the event name, with one constant per direction, and every value
     * here starts with drug_details_. AnalyticsParams.IS_EXPANDED is a separate parameter key, so
     * keeping it consistent with the chosen event is up to the caller.
     */
    const val INDICATIONS_COLLAPSED = "drug_details_indications_collapsed"

    /**
     * Event triggered when user clicks navigation tab.
     */
    const val NAVIGATION_TAB_CLICKED = "drug_details_navigation_tab"

    /**
     * Event triggered when user clicks back button.
     */
    const val BACK_BUTTON_CLICKED = "drug_details_back_button"

    /**
     * Event triggered when user retries loading after error.
     */
    const val RETRY_LOAD_CLICKED = "drug_details_retry_load"

    /**
     * Event triggered when data loading fails.
     */
    const val LOAD_ERROR = "drug_details_load_error"

    /**
     * Event triggered when data is loaded successfully.
     */
    const val LOAD_SUCCESS = "drug_details_load_success"
}
