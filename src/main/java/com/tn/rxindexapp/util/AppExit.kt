package com.tn.rxindexapp.util

import androidx.compose.runtime.staticCompositionLocalOf

/** Closes the desktop window. Null when nothing is provided. */
val LocalAppExit = staticCompositionLocalOf<(() -> Unit)?> { null }
