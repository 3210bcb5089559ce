package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.tn.rxindexapp.domain.model.NavigationItem

/** The tabs the component previews select by name; each stands for one [NavigationItem]. */
enum class BottomNavItem(val item: NavigationItem) {
    Search(NavigationItem.SEARCH),
    Saved(NavigationItem.SAVED),
    Prescriptions(NavigationItem.PRESCRIPTIONS),
}

/** [BottomNavigationBar] with [selectedItem] highlighted and no tab action. */
@Composable
fun BottomNavigationBar(
    selectedItem: BottomNavItem,
    modifier: Modifier = Modifier
) {
    BottomNavigationBar(selectedItem = selectedItem.item, onItemSelected = {}, modifier = modifier)
}
