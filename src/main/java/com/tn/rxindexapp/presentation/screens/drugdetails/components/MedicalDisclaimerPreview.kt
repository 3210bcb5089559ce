/*
 * Private preview that renders MedicalDisclaimer with a sample notice inside MaterialTheme.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
private fun MedicalDisclaimerPreview() {
    // MaterialTheme provides default colors and typography to any composable inside it.
    MaterialTheme {
        MedicalDisclaimer(
            disclaimerText = "This information is for educational purposes only and is not a substitute for professional medical advice. Always consult your healthcare provider."
        )
    }
}
