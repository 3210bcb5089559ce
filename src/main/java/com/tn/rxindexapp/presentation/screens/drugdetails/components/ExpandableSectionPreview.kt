/*
 * Shows ExpandableSection in two IDE previews that differ only in their starting state, one
 * collapsed and one expanded. Each preview keeps its own remembered Boolean and passes a lambda
 * that negates it as onToggle. Invoking onToggle in interactive preview therefore flips the flag
 * and recomposes the section with the new value. The body is the same fixed sample dosage text,
 * padded horizontally, in both previews.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * Preview for ExpandableSection component in collapsed state.
 */
@Preview(showBackground = true, name = "Expandable Section - Collapsed")
@Composable
fun ExpandableSectionCollapsedPreview() {
    Surface {
        // remember keeps the flag across recompositions; without it each recomposition would reset
        // the flag to false, and toggling would appear to do nothing.
        var isExpanded by remember { mutableStateOf(false) }
        ExpandableSection(
            title = "Indications & Dosage",
            isExpanded = isExpanded,
            onToggle = { isExpanded = !isExpanded },
            modifier = Modifier.padding(16.dp)
        ) {
            Text(
                text = "This medication is indicated for the treatment of bacterial infections. Dosage: Adults - 500mg twice daily for 7-10 days.",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
        }
    }
}

/**
 * Preview for ExpandableSection component in expanded state.
 */
@Preview(showBackground = true, name = "Expandable Section - Expanded")
@Composable
fun ExpandableSectionExpandedPreview() {
    Surface {
        // Starts true so the preview opens with the content shown; toggling then works the same
        // way as in the collapsed preview.
        var isExpanded by remember { mutableStateOf(true) }
        ExpandableSection(
            title = "Indications & Dosage",
            isExpanded = isExpanded,
            onToggle = { isExpanded = !isExpanded },
            modifier = Modifier.padding(16.dp)
        ) {
            Text(
                text = "This medication is indicated for the treatment of bacterial infections. Dosage: Adults - 500mg twice daily for 7-10 days.",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
        }
    }
}
