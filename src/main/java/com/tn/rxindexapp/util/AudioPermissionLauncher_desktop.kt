package com.tn.rxindexapp.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Keyed on onResult, so a new callback gets a fresh launcher.
 */
@Composable
fun rememberAudioPermissionLauncher(onResult: (Boolean) -> Unit): () -> Unit =
    // Desktop has no runtime microphone permission request - report it not granted.
    remember(onResult) { { onResult(false) } }
