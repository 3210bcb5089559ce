/*
 * Supplies two design-time previews of the filter package's ExpandableSection, each wrapped in
 * MaterialTheme with a white background and placeholder text as its content. The onToggle lambda
 * does nothing, so each preview keeps the isExpanded value it hard-codes.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@androidx.compose.ui.tooling.preview.Preview(showBackground = true)
@Composable
private fun ExpandableSectionCollapsedPreview() {
    MaterialTheme {
        com.tn.rxindexapp.presentation.filter.ExpandableSection(
            title = "Pharmacologic Class",
            isExpanded = false,
            onToggle = {},
        ) {
            Text("Content")
        }
    }
}

/**
 * Uses the same title as the collapsed preview, so the pair differs only in isExpanded and the
 * content text.
 */
@androidx.compose.ui.tooling.preview.Preview(showBackground = true)
@Composable
private fun ExpandableSectionExpandedPreview() {
    MaterialTheme {
        com.tn.rxindexapp.presentation.filter.ExpandableSection(
            title = "Pharmacologic Class",
            isExpanded = true,
            onToggle = {},
        ) {
            Text("Content visible")
        }
    }
}
