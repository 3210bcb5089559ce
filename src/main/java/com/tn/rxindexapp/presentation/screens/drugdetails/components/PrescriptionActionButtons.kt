/*
 * Shows two full-width buttons stacked one above the other, a filled button and then an outlined
 * one, with a 12dp gap between them. The composable holds no state. Each tap is passed straight to
 * the matching callback supplied by the caller.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Action buttons for prescription management.
 *
 * @param onAddToPrescription Callback when "Add to Prescription" button is clicked
 * @param onShowBrandAlternatives Callback when "Show Brand Alternatives" button is clicked
 * @param modifier Modifier for customizing the component
 */
@Composable
fun PrescriptionActionButtons(
    onAddToPrescription: () -> Unit,
    onShowBrandAlternatives: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier goes only on the Column, with fillMaxWidth added after it. Each button
    // starts from a fresh Modifier, so any padding the caller passes surrounds both buttons
    // together rather than each one separately.
    Column(modifier = modifier.fillMaxWidth()) {
        // Add to Prescription button
        Button(
            onClick = onAddToPrescription,
            modifier = Modifier
                .fillMaxWidth()
                .semantics {
                    // The accessibility description is set apart from the visible label below it.
                    // If the wording changes, both strings must be edited.
                    contentDescription = "Add to Prescription button. Tap to add this drug to a prescription."
                },
            shape = MaterialTheme.shapes.medium,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary
            )
        ) {
            // Both labels use labelLarge, so only the container styling tells the two buttons
            // apart.
            Text(
                text = "Add to Prescription",
                style = MaterialTheme.typography.labelLarge
            )
        }

        // This 12dp spacer is the only spacing inside the column. No space is added above the
        // first button or below the last.
        Spacer(modifier = Modifier.height(12.dp))

        // Show Brand Alternatives button
        OutlinedButton(
            onClick = onShowBrandAlternatives,
            modifier = Modifier
                .fillMaxWidth()
                .semantics {
                    // Like the first button, this description is kept apart from its visible label
                    // and must be updated alongside it.
                    contentDescription = "Show Brand Alternatives button. Tap to view alternative brands of this drug."
                },
            shape = MaterialTheme.shapes.medium,
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.primary
            )
        ) {
            // The outlined button changes only its content color. The primary color is used for
            // both the label and the outline tint.
            Text(
                text = "Show Brand Alternatives",
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
