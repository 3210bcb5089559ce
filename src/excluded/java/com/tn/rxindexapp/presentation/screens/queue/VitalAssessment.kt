package com.tn.rxindexapp.presentation.screens.queue

/**
 * Clinical assessment for a vital reading.
 */
data class VitalAssessment(
    val level: VitalLevel,
    val label: String,
    val note: String,
)
