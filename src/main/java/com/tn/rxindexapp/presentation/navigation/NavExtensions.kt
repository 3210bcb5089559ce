/*
 * Switches bottom tabs without stacking duplicates, keeping each tab's back stack saved and
 * restored.
 */
package com.tn.rxindexapp.presentation.navigation

import androidx.navigation.NavController

fun NavController.switchToTab(route: String) {
    navigate(route) {
        popUpTo(Screen.Home.route) {
            saveState = true
            inclusive = false
        }
        launchSingleTop = true
        restoreState = true
    }
}
