package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

// Aside pane content for the feedback screen's adaptive layout.
internal object FeedbackSlots {
    /**
     * Kept in an object so every caller shares one lambda instance.
     */
    val aside: @Composable ColumnScope.() -> Unit = {
        FeedbackAside()
    }
}
