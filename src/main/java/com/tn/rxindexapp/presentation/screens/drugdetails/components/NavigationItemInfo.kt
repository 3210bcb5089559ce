package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Data class for a navigation item with its label and icons.
 *
 * @param label The label displayed under the tab
 * @param selectedIcon The icon shown when tab is active
 * @param unselectedIcon The icon shown when tab is inactive
 */
private data class NavigationItemInfo(
    val label: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
)
