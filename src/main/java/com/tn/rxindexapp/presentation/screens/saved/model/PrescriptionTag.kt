/*
 * A labelled tag whose style is one of three fixed categories.
 */
package com.tn.rxindexapp.presentation.screens.saved.model

data class PrescriptionTag(
    val label: String,
    val style: Style
) {
    enum class Style { NEUTRAL, CRITICAL, STABLE }
}
