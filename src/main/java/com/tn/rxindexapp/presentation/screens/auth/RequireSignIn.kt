package com.tn.rxindexapp.presentation.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.ui.theme.rxColors
import org.koin.compose.koinInject

/**
 * Route gate. Shows [content] only while signed in. While the sign-in state is still
 * unknown (`null`) it draws a plain background; when signed out it navigates to the
 * DoctorSignIn route for [route], popping [route] off the back stack.
 */
@Composable
internal fun RequireSignIn(
    navController: NavController,
    route: String,
    sessionManager: DoctorSessionManager = koinInject(),
    content: @Composable () -> Unit,
) {
    val signedIn by sessionManager.signedIn.collectAsState(initial = null)
    when (signedIn) {
        null -> Box(Modifier.fillMaxSize().background(rxColors.bg))
        true -> content()
        // Keyed on route so the redirect runs once while signed out, not on every recomposition.
        false -> LaunchedEffect(route) {
            navController.navigate(Screen.DoctorSignIn.createRoute(route)) {
                // Removing the gated route means Back from sign-in cannot return to it and bounce
                // straight back.
                popUpTo(route) { inclusive = true }
                // Avoids stacking a second sign-in screen if this effect runs again.
                launchSingleTop = true
            }
        }
    }
}
