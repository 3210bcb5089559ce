/*
 * Draws the bottom tab bar, with one item for each NavigationItem entry in declaration order, and
 * highlights the entry equal to selectedItem. Each entry takes its label and its selected and
 * unselected icons from getNavigationItemInfo. The bar only reports taps through onItemSelected
 * and leaves changing the selection to the caller. Screen reader text is set through semantics
 * modifiers on the bar and on each item, and icon descriptions are null so the icons are not read
 * out on top of that text.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.semantics
import com.tn.rxindexapp.domain.model.NavigationItem

/**
 * Bottom navigation bar component.
 *
 * @param selectedItem The currently selected navigation item
 * @param onItemSelected Callback when an item is selected
 * @param modifier Modifier for customization
 */
@Composable
fun BottomNavigationBar(
    selectedItem: NavigationItem,
    onItemSelected: (NavigationItem) -> Unit,
    modifier: Modifier = Modifier
) {
    NavigationBar(
        modifier = modifier.semantics {
            // The count comes from the enum, so with the four entries mapped below this reads
            // "Bottom navigation bar with 4 tabs" and follows any change to the entries.
            contentDescription = "Bottom navigation bar with ${NavigationItem.entries.size} tabs"
        },
        containerColor = MaterialTheme.colorScheme.surfaceContainer,
        contentColor = MaterialTheme.colorScheme.onSurface
    ) {
        // The order of the enum entries decides the order of the tabs.
        NavigationItem.entries.forEach { item ->
            val isSelected = selectedItem == item
            val itemInfo = getNavigationItemInfo(item)

            // For example, with SAVED selected the Saved item reads "Saved tab, selected. Tap to
            // navigate to Saved section." and the Search item reads "Search tab, not selected. Tap
            // to navigate to Search section."
            val accessibilityDescription = buildString {
                append("${itemInfo.label} tab")
                if (isSelected) {
                    append(", selected")
                } else {
                    append(", not selected")
                }
                append(". Tap to navigate to ${itemInfo.label} section.")
            }

            // onClick calls onItemSelected for the tab that is already selected as well, so
            // callers also receive reselection taps.
            NavigationBarItem(
                selected = isSelected,
                onClick = { onItemSelected(item) },
                icon = {
                    Icon(
                        imageVector = if (isSelected) itemInfo.selectedIcon else itemInfo.unselectedIcon,
                        contentDescription = null // Handled by modifier semantics
                    )
                },
                label = {
                    Text(text = itemInfo.label)
                },
                modifier = Modifier.semantics {
                    contentDescription = accessibilityDescription
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.onSecondaryContainer,
                    selectedTextColor = MaterialTheme.colorScheme.onSurface,
                    indicatorColor = MaterialTheme.colorScheme.secondaryContainer,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }
    }
}

/**
 * Get navigation item information for display.
 */
private fun getNavigationItemInfo(item: NavigationItem): NavigationItemInfo {
    // There is no else branch, so a new NavigationItem entry needs its label and icons added here
    // before the code compiles.
    return when (item) {
        // Search, Prescriptions and More use the same icon in both states, so for these tabs only
        // the indicator and the colors show which tab is selected.
        NavigationItem.SEARCH -> NavigationItemInfo(
            label = "Search",
            selectedIcon = Icons.Filled.Search,
            unselectedIcon = Icons.Filled.Search
        )

        // Saved is the only tab whose icon changes, showing a filled heart when selected and an
        // outlined heart otherwise.
        NavigationItem.SAVED -> NavigationItemInfo(
            label = "Saved",
            selectedIcon = Icons.Filled.Favorite,
            unselectedIcon = Icons.Outlined.FavoriteBorder
        )

        NavigationItem.PRESCRIPTIONS -> NavigationItemInfo(
            label = "Prescriptions",
            selectedIcon = Icons.AutoMirrored.Filled.List,
            unselectedIcon = Icons.AutoMirrored.Filled.List
        )

        NavigationItem.MORE -> NavigationItemInfo(
            label = "More",
            selectedIcon = Icons.Filled.MoreVert,
            unselectedIcon = Icons.Filled.MoreVert
        )
    }
}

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
