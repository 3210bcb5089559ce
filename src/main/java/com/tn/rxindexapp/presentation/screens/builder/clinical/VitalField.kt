/*
 * Describes one vital input field by four strings: a lookup key, a display label, a unit and
 * placeholder text.
 */
package com.tn.rxindexapp.presentation.screens.builder.clinical

data class VitalField(val key: String, val label: String, val unit: String, val placeholder: String)
