/*
 * One row in the vitals display, whose assessment is null when the reading is unassessed.
 */
package com.tn.rxindexapp.presentation.screens.queue

import androidx.compose.ui.graphics.vector.ImageVector

internal data class Vital(
    val icon: ImageVector,
    val label: String,
    val value: String,
    val unit: String,
    val assessment: VitalAssessment?,
)
