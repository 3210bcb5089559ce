/*
 * Renders a drug's pregnancy safety category as a tinted card. A fixed "Pregnancy Safety" heading
 * sits above the caller's category text, and both use the theme's secondary-container colors. The
 * card also gets its own accessibility description, which joins the heading and the category.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Displays a labelled card with the pregnancy safety category.
 *
 * @param category Pregnancy safety category text
 * @param modifier Modifier for styling and layout customization
 */
@Composable
fun PregnancySafetyInfo(
    category: String,
    modifier: Modifier = Modifier
) {
    // Built before the layout so the semantics block below can use a ready string; for "Category
    // C" it becomes "Pregnancy Safety: Category C".
    val safetyContentDesc = "Pregnancy Safety: $category"
    // Modifier order matters here: the background comes before the padding, so the tint also fills
    // the 16dp inset around the text.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .background(
                    MaterialTheme.colorScheme.secondaryContainer,
                    MaterialTheme.shapes.medium
                ).padding(16.dp)
                .semantics { contentDescription = safetyContentDesc },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Pregnancy Safety",
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold
        )

        // A small gap between the heading and the category value.
        Spacer(Modifier.height(4.dp))

        // Uses the lighter body style, unlike the SemiBold heading, so this line reads as the
        // value.
        Text(
            text = category,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
