/*
 * Puts the drug details top bar, bottom bar and DrugHeaderSection together in one Scaffold, so the
 * pieces can be checked as a whole screen in the preview pane. Because it is a @Preview function,
 * it is rendered by the tooling and asserts nothing.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.ui.theme.RxindexTheme

// Integration test preview
@Preview
@Composable
private fun AllComponentsIntegrationPreview() {
    RxindexTheme {
        // Scaffold measures the top and bottom bars and passes their space to the content as
        // paddingValues.
        Scaffold(
            topBar = {
                DrugDetailsTopBar(
                    title = "Tylenol",
                    onBackClick = {}
                )
            },
            bottomBar = {
                BottomNavigationBar(selectedItem = BottomNavItem.Search)
            }
        ) { paddingValues ->
            Column(
                modifier = Modifier.padding(paddingValues)
            ) {
                // Header Section
                DrugHeaderSection(
                    drugName = "TYLENOL 8 HOUR ARTHRITIS PAIN REG STR",
                    nationalDrugCode = "00049900090",
                    dinNumber = "00577944",
                    drugType = "Rx"
                )

                // Spacer for demonstration
                Spacer(modifier = Modifier.height(115.dp))
            }
        }
    }
}
