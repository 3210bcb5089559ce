package com.tn.rxindexapp.presentation.screens.builder.clinical

/** Advice category: a name and its items. */
data class AdviceCategory(val name: String, val items: List<String>)
