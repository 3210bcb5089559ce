package com.tn.rxindexapp.presentation.screens.auth

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/**
 * The onboarding motion vocabulary, one duration per token, so durations and the shared easing
 * cannot drift between steps.
 *
 * Easing is `cubic-bezier(0.2, 0.8, 0.2, 1)`: fast out, soft in, never a bounce.
 */
object AuthMotion {
    val Ease: Easing = CubicBezierEasing(0.2f, 0.8f, 0.2f, 1f)

    /** Field focus, chip/segment state, small press feedback (`ease 160ms`). */
    const val Fast: Int = 160

    /** Steps, cards, entrances (`ease 260ms`). */
    const val Base: Int = 260

    /** The country-picker sheet (`ease 440ms`). */
    const val Sheet: Int = 440

    /** Page transitions (`ease 460ms`). */
    const val Page: Int = 460

    /** Staggered-children entrance delay for [index]; indices past the list get 330ms. */
    fun staggerDelay(index: Int): Int = AuthMotion.staggerDelays.getOrElse(index) { 330 }

    /**
     * Milliseconds per child index, e.g. index 3 waits 195ms; a negative index also falls back to
     * 330ms through getOrElse.
     */
    private val staggerDelays = intArrayOf(30, 85, 140, 195, 250, 295)
}
