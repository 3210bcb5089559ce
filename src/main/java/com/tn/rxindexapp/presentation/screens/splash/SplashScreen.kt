/*
 * Shows a blank screen in the theme's background colour, with a spinner while the view model's
 * state says it is loading. It passes the view model's one-off navigation effect on to the caller.
 * The screen holds no state of its own.
 */
package com.tn.rxindexapp.presentation.screens.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.ui.theme.rxColors
import org.koin.compose.viewmodel.koinViewModel

/** Start route: waits for [SplashViewModel]'s base-URL step, then calls [onSplashFinished]. */
@Composable
fun SplashScreen(
    onSplashFinished: () -> Unit,
    viewModel: SplashViewModel = koinViewModel(),
) {
    // Recomposes on each new state the view model emits; only isLoading is read here.
    val state by viewModel.state.collectAsState()
    // Keyed on the view model, so the collector starts once and is not restarted by recomposition;
    // it is cancelled when the screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.effect.collect { effect ->
            when (effect) {
                // The only branch: the caller's callback runs with no arguments, so navigating
                // away is the caller's job.
                SplashContract.Effect.NavigateToHome -> onSplashFinished()
            }
        }
    }
    // The background stays after loading ends, so the screen shows an empty coloured box until the
    // caller navigates.
    Box(Modifier.fillMaxSize().background(rxColors.bg), contentAlignment = Alignment.Center) {
        // An indeterminate 32 dp spinner with a 2 dp stroke, centred by the Box.
        if (state.isLoading) CircularProgressIndicator(Modifier.size(32.dp), strokeWidth = 2.dp)
    }
}
