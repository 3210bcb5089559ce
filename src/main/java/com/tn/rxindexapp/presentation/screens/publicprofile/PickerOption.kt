/*
 * Selectable entry compared by key, label and note together; note defaults to null.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

data class PickerOption(
    val key: String,
    val label: String,
    val note: String? = null,
)
