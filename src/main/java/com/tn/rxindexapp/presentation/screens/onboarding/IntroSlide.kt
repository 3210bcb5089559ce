/*
 * Bundles the icon, title, body text and demo variant that make up one onboarding slide.
 */
package com.tn.rxindexapp.presentation.screens.onboarding

import androidx.compose.ui.graphics.vector.ImageVector

internal data class IntroSlide(
    val icon: ImageVector,
    val title: String,
    val body: String,
    val demo: DemoKind,
)
