/*
 * Lists the bottom navigation tabs, pairing each label and icon with its Screen destination.
 */
package com.tn.rxindexapp.presentation.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Tabs shown in the bottom navigation.
 */
enum class RootTab(val label: String, val icon: ImageVector, val screen: Screen) {
    HOME("Home", Icons.Filled.Home, Screen.Home),
    RX("Rx", Icons.Filled.Description, Screen.Rx),
    /**
     * The INDEX tab is labeled Search and uses the search icon, but it routes to Screen.Index.
     */
    INDEX("Search", Icons.Filled.Search, Screen.Index),
    SETTINGS("Settings", Icons.Filled.Settings, Screen.Settings)
}
