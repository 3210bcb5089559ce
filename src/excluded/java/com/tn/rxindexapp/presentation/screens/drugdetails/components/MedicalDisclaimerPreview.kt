/*
 * Renders MedicalDisclaimer in the IDE preview pane with a sample educational-use notice, wrapped
 * in a Surface and padded by 16 dp, so its layout can be checked without running the app.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * Preview for MedicalDisclaimer component.
 */
@Preview(showBackground = true, name = "Medical Disclaimer")
@Composable
fun MedicalDisclaimerPreview() {
    // Surface supplies a themed background and content color behind the disclaimer.
    Surface {
        MedicalDisclaimer(
            text = "This information is for educational purposes only and is not intended as a substitute for professional medical advice, diagnosis, or treatment. Always seek the advice of your physician or other qualified health provider.",
            modifier = Modifier.padding(16.dp)
        )
    }
}
