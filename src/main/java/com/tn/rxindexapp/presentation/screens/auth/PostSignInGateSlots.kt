package com.tn.rxindexapp.presentation.screens.auth

import androidx.compose.runtime.Composable

/**
 * One shared lambda instance, reused on every use instead of rebuilt.
 */
object PostSignInGateSlots {
    /** The post-sign-in checkmark with its default size and colours. */
    val savedCheck: @Composable () -> Unit = { AuthDrawCheck() }
}
