package com.tn.rxindexapp.presentation.base

/**
 * Handled once: dialogs, navigation, snackbars
 */
interface MviEffect
