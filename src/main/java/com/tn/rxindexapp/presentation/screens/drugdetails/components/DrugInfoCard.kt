/*
 * Renders drug facts as a rounded card of label–value rows. Both public overloads turn their
 * inputs into an ordered list of label/value pairs and hand it to the private InfoCard. InfoCard
 * draws an optional title and then one row per pair, in list order. Only the DrugInfo overload
 * passes a title.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Card with a drug's strength, dosage form and manufacturer, one labelled row each.
 *
 * @param strength Strength text, e.g. "500mg"
 * @param dosageForm Dosage form, e.g. "Tablet"
 * @param manufacturer Manufacturer name
 * @param modifier Modifier for the component
 */
@Composable
fun DrugInfoCard(
    strength: String,
    dosageForm: String,
    manufacturer: String,
    modifier: Modifier = Modifier
) {
    // No title is passed here, so the card starts directly with the Strength row.
    InfoCard(
        rows = listOf("Strength" to strength, "Dosage form" to dosageForm, "Manufacturer" to manufacturer),
        modifier = modifier
    )
}

/**
 * Card for a [DrugInfo]: its name, then strength, dosage form and route.
 */
@Composable
fun DrugInfoCard(
    drugInfo: DrugInfo,
    modifier: Modifier = Modifier
) {
    // Strength comes from DrugStrength.toString, so a value of 500 with unit "mg" shows as "500
    // mg".
    InfoCard(
        title = drugInfo.name,
        rows = listOf(
            "Strength" to drugInfo.strength.toString(),
            "Dosage form" to drugInfo.dosageForm,
            "Route" to drugInfo.route
        ),
        modifier = modifier
    )
}

/**
 * Shared layout for both overloads: an empty rows list yields a card with only the title, or with
 * nothing but padding when title is null.
 */
@Composable
private fun InfoCard(
    rows: List<Pair<String, String>>,
    modifier: Modifier = Modifier,
    title: String? = null
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceContainer, MaterialTheme.shapes.medium)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (title != null) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
        // Each pair is destructured into label and value. Labels take 40% of the row width and
        // values 60%, so the values line up in one column across all rows.
        rows.forEach { (label, value) ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.weight(0.4f)
                )
                Text(
                    text = value,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.weight(0.6f)
                )
            }
        }
    }
}
