package com.tn.rxindexapp.presentation.screens.queue

import androidx.compose.ui.graphics.Color

/**
 * Visual tone for vital readings.
 */
data class VitalTone(
    val fg: Color,
    val bg: Color,
    val border: Color,
)
