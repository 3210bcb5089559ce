/*
 * Renders the buttons inside the app theme for design-time preview, once with the theme's default
 * arguments and once with darkTheme = true. Each preview adds 16dp padding and uses no-op
 * callbacks, so tapping does nothing.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.ui.theme.RxindexTheme

@Preview(name = "Prescription Action Buttons - Light", showBackground = true)
@Composable
private fun PrescriptionActionButtonsPreview() {
    RxindexTheme {
        PrescriptionActionButtons(
            onAddToPrescription = { /* No-op */ },
            onShowBrandAlternatives = { /* No-op */ },
            modifier = Modifier.padding(16.dp)
        )
    }
}

@Preview(name = "Prescription Action Buttons - Dark", showBackground = true)
@Composable
private fun PrescriptionActionButtonsDarkPreview() {
    // This preview differs from the one above only by darkTheme = true. The colors the buttons
    // read from colorScheme can be checked in the dark scheme.
    RxindexTheme(darkTheme = true) {
        PrescriptionActionButtons(
            onAddToPrescription = { /* No-op */ },
            onShowBrandAlternatives = { /* No-op */ },
            modifier = Modifier.padding(16.dp)
        )
    }
}
