package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Medical disclaimer text component.
 * Displays important medical disclaimers with reduced visual weight.
 *
 * @param disclaimerText The disclaimer text to display
 * @param modifier Modifier for the component
 */
@Composable
fun MedicalDisclaimer(
    disclaimerText: String,
    modifier: Modifier = Modifier
) {
    // The spoken label gets a prefix, so "Consult your doctor" is read as "Medical disclaimer:
    // Consult your doctor".
    val disclaimerContentDesc = "Medical disclaimer: $disclaimerText"
    
    // Padding comes after fillMaxWidth, so it insets the text inside the full width. Center
    // alignment then works across the whole row.
    Text(
        text = disclaimerText,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .semantics {
                this.contentDescription = disclaimerContentDesc
            },
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
        textAlign = TextAlign.Center
    )
}
