package com.tn.rxindexapp.presentation.screens.indications

/** A selectable filter value with its item count. */
data class FilterOption(
    val label: String,
    val value: String,
    val count: Int
)
