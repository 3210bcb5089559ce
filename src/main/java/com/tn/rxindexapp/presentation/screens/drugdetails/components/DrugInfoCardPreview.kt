/*
 * Renders DrugInfoCard in Android Studio previews, each private function marked @Preview being one
 * rendered sample. The card is called in two forms: plain strength, dosage-form and manufacturer
 * strings with a padding modifier, or a single DrugInfo whose strength is a DrugStrength of amount
 * and unit. Only the DrugInfo previews are wrapped in RxindexTheme, one of them with darkTheme
 * set.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.ui.theme.RxindexTheme

/**
 * These four string-based previews run outside RxindexTheme, so they show the card without the app
 * theme applied.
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
    // The long manufacturer string shows how the card handles text too wide for one line.
    DrugInfoCard(
        strength = "100mg",
        dosageForm = "Capsule",
        manufacturer = "Johnson & Johnson Pharmaceutical Research & Development",
        modifier = Modifier.padding(16.dp)
    )
}

@Preview(showBackground = true)
@Composable
private fun DrugInfoCardPreviewDefault() {
    // Same arguments as DrugInfoCardPreviewPanadol, so both previews render an identical card.
    DrugInfoCard(
        strength = "500mg",
        dosageForm = "Tablet",
        manufacturer = "GlaxoSmithKline",
        modifier = Modifier.padding(16.dp)
    )
}

@Preview(name = "DrugInfoCard - Tablet", showBackground = true)
@Composable
private fun DrugInfoCardPreview() {
    // RxindexTheme supplies the app theme; here strength is DrugStrength(100, "mg") instead of a
    // ready-made string like "500mg".
    RxindexTheme {
        DrugInfoCard(
            drugInfo = DrugInfo(
                id = "1",
                name = "Ibuprofen",
                activeIngredient = "1",
                strength = DrugStrength(100, "mg"),
                dosageForm = "Tablet",
                route = "PO"
            )
        )
    }
}

@Preview(name = "DrugInfoCard - Liquid", showBackground = true)
@Composable
private fun DrugInfoCardLiquidPreview() {
    RxindexTheme {
        DrugInfoCard(
            drugInfo = DrugInfo(
                id = "2",
                name = "Amoxicillin Suspension",
                activeIngredient = "1",
                strength = DrugStrength(250, "mg"),
                dosageForm = "Suspension",
                route = "PO"
            )
        )
    }
}

@Preview(name = "DrugInfoCard - Long Name", showBackground = true)
@Composable
private fun DrugInfoCardLongNamePreview() {
    RxindexTheme {
        // The multi-word product name checks long-name layout inside the themed card.
        DrugInfoCard(
            drugInfo = DrugInfo(
                id = "3",
                name = "Metformin Hydrochloride Extended-Release Tablets",
                activeIngredient = "1",
                strength = DrugStrength(500, "mg"),
                dosageForm = "Tablet",
                route = "PO"
            )
        )
    }
}

@Preview(name = "DrugInfoCard - Dark Theme", showBackground = true)
@Composable
private fun DrugInfoCardDarkPreview() {
    // darkTheme = true renders the DrugInfo form under the dark variant of the theme.
    RxindexTheme(
        darkTheme = true
    ) {
        DrugInfoCard(
            drugInfo = DrugInfo(
                id = "1",
                name = "Aspirin",
                activeIngredient = "1",
                strength = DrugStrength(81, "mg"),
                dosageForm = "Tablet",
                route = "PO"
            )
        )
    }
}
