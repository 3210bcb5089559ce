/*
 * Defines the screen content shown while the medicine catalogue is being set up: a centred
 * spinner, a heading, and a note that the one-time download needs an internet connection.
 */
package com.tn.rxindexapp.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Applies the caller's inner padding before the fixed 32 dp inset, so the content stays clear of
 * the area the caller reserves.
 */
internal val catalogueSetupContent: @Composable (PaddingValues) -> Unit = { innerPadding: PaddingValues ->
            Column(
                modifier = Modifier.fillMaxSize().padding(innerPadding).padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Indeterminate, because no progress value is passed.
                CircularProgressIndicator()
                Spacer(Modifier.height(20.dp))
                Text("Setting up your medicine catalogue…", textAlign = TextAlign.Center)
                Spacer(Modifier.height(6.dp))
                Text(
                    "This one-time download needs an internet connection.",
                    textAlign = TextAlign.Center,
                )
            }
        }
