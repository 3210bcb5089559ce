package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Test composable to demonstrate integration between the header section, info card, and action buttons
 * without requiring ViewModel dependencies.
 */
@Composable
private fun ComponentsIntegrationTest() {
    // Sections stack top to bottom in call order; the 16dp padding goes around the whole column,
    // not between sections.
    Column(
        modifier = Modifier
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Test Header Section
        DrugHeaderSection(
            brandName = "Panadol",
            isOtc = true,
            genericName = "Paracetamol"
        )

        // The column's arrangement adds no spacing, so these spacers provide the only gap between
        // sections.
        Spacer(modifier = Modifier.height(16.dp))

        // Test Info Card
        DrugInfoCard(
            strength = "500mg",
            dosageForm = "Tablet",
            manufacturer = "GlaxoSmithKline"
        )

        // The click handlers below are empty, so tapping either button does nothing here.
        Spacer(modifier = Modifier.height(16.dp))

        // Test Action Buttons
        PrescriptionActionButtons(
            onPrescribeClick = { },
            onLeaveClick = { }
        )
    }
}
