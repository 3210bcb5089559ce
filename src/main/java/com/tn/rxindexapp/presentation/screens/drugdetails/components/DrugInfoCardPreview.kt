package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * Uses the same values as the info card in ComponentsIntegrationTest.
 */
@Preview(showBackground = true)
@Composable
private fun DrugInfoCardPreviewPanadol() {
    DrugInfoCard(
        strength = "500mg",
        dosageForm = "Tablet",
        manufacturer = "GlaxoSmithKline",
        modifier = Modifier.padding(16.dp)
    )
}

@Preview(showBackground = true)
@Composable
private fun DrugInfoCardPreviewSuspension() {
    // Strength here is a ratio containing a slash rather than a single amount.
    DrugInfoCard(
        strength = "250mg/5ml",
        dosageForm = "Oral Suspension",
        manufacturer = "Pfizer Inc.",
        modifier = Modifier.padding(16.dp)
    )
}

@Preview(showBackground = true)
@Composable
private fun DrugInfoCardPreviewJohnson() {
    // The manufacturer name is far longer than in the other previews.
    DrugInfoCard(
        strength = "100mg",
        dosageForm = "Capsule",
        manufacturer = "Johnson & Johnson Pharmaceutical Research & Development",
        modifier = Modifier.padding(16.dp)
    )
}

/**
 * Uses the same arguments as the first preview, so it renders the same card.
 */
@Preview(showBackground = true)
@Composable
private fun DrugInfoCardPreviewDefault() {
    DrugInfoCard(
        strength = "500mg",
        dosageForm = "Tablet",
        manufacturer = "GlaxoSmithKline",
        modifier = Modifier.padding(16.dp)
    )
}
