package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Preview(showBackground = true)
@Composable
private fun DrugHeaderSectionPreviewPanadol() {
    DrugHeaderSection(
        brandName = "Panadol",
        isOtc = true,
        genericName = "Paracetamol",
        modifier = Modifier.padding(16.dp)
    )
}

/**
 * This is the only header preview with isOtc = false.
 */
@Preview(showBackground = true)
@Composable
private fun DrugHeaderSectionPreviewIbuprofen() {
    DrugHeaderSection(
        brandName = "Generic Ibuprofen",
        isOtc = false,
        genericName = "Ibuprofen",
        modifier = Modifier.padding(16.dp)
    )
}

@Preview(showBackground = true)
@Composable
private fun DrugHeaderSectionPreviewExtendedRelease() {
    // Both names are far longer than in the other header previews.
    DrugHeaderSection(
        brandName = "Acetylsalicylic Acid Extended Release",
        isOtc = true,
        genericName = "Acetylsalicylic Acid (Aspirin)",
        modifier = Modifier.padding(16.dp)
    )
}

/**
 * Uses the same arguments as the first preview, so it renders the same header.
 */
@Preview(showBackground = true)
@Composable
private fun DrugHeaderSectionPreviewDefault() {
    DrugHeaderSection(
        brandName = "Panadol",
        isOtc = true,
        genericName = "Paracetamol",
        modifier = Modifier.padding(16.dp)
    )
}
