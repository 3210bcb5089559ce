package com.tn.rxindexapp.presentation.screens.settings.companies

/** Transient toast copy — a message plus whether the action can be undone. */
data class CompanyToast(
    val message: String,
    val canUndo: Boolean,
)
