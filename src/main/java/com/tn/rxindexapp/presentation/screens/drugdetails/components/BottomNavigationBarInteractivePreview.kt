/*
 * Shows BottomNavigationBar in three Compose previews, each starting with a different
 * NavigationItem selected. The selection lives in remembered local state that onItemSelected
 * writes back, so clicking an item in interactive preview moves the highlight.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.tooling.preview.Preview
import com.tn.rxindexapp.domain.model.NavigationItem

@Preview(name = "Search Selected")
@Composable
private fun BottomNavigationBarSearchPreview() {
    Surface {
        // Without remember, each recomposition after a click would reset the selection to SEARCH.
        var selectedItem by remember { mutableStateOf(NavigationItem.SEARCH) }
        BottomNavigationBar(
            selectedItem = selectedItem,
            onItemSelected = { selectedItem = it }
        )
    }
}

@Preview(name = "Saved Selected")
@Composable
private fun BottomNavigationBarSavedPreview() {
    Surface {
        // Same wiring as the search preview; only the starting item differs.
        var selectedItem by remember { mutableStateOf(NavigationItem.SAVED) }
        BottomNavigationBar(
            selectedItem = selectedItem,
            onItemSelected = { selectedItem = it }
        )
    }
}

@Preview(name = "Prescriptions Selected")
@Composable
private fun BottomNavigationBarPrescriptionsPreview() {
    Surface {
        // Starts with PRESCRIPTIONS selected; clicks still update this preview's own state.
        var selectedItem by remember { mutableStateOf(NavigationItem.PRESCRIPTIONS) }
        BottomNavigationBar(
            selectedItem = selectedItem,
            onItemSelected = { selectedItem = it }
        )
    }
}
