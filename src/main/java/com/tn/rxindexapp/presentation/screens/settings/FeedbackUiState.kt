/*
 * Holds the feedback form's inputs and send progress, and derives whether a send is currently
 * allowed.
 */
package com.tn.rxindexapp.presentation.screens.settings

/** Backing state for the feedback form. */
data class FeedbackUiState(
    val title: String = "",
    val message: String = "",
    val sending: Boolean = false,
    val sent: Boolean = false,
    val error: String? = null,
) {
    /**
     * Whitespace-only input counts as blank, and an in-flight send blocks a second tap.
     */
    val canSend: Boolean get() = !sending && title.isNotBlank() && message.isNotBlank()
}
