/*
 * Renders BottomNavigationBar in the preview pane three times, once with each of
 * BottomNavItem.Search, Saved and Prescriptions selected. Each preview wraps the bar in plain
 * MaterialTheme rather than RxindexTheme, so it shows default Material colors.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

// ============================================
// BOTTOM NAV BAR PREVIEWS
// ============================================
@Preview(name = "Bottom Nav - Search Selected", showBackground = true)
@Composable
private fun BottomNavigationBarSearchPreview() {
    MaterialTheme {
        // Only selectedItem is passed; the other parameters, if there are any, keep their
        // defaults.
        BottomNavigationBar(selectedItem = BottomNavItem.Search)
    }
}
@Preview(name = "Bottom Nav - Saved Selected", showBackground = true)
@Composable
private fun BottomNavigationBarSavedPreview() {
    MaterialTheme {
        BottomNavigationBar(selectedItem = BottomNavItem.Saved)
    }
}
@Preview(name = "Bottom Nav - Prescriptions Selected", showBackground = true)
@Composable
private fun BottomNavigationBarPrescriptionsPreview() {
    MaterialTheme {
        BottomNavigationBar(selectedItem = BottomNavItem.Prescriptions)
    }
}
