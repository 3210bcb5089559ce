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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Header of the drug details screen: brand name with its OTC / Rx badge, and the generic name
 * below it.
 *
 * @param brandName The brand (trade) name
 * @param isOtc Whether the drug is sold over the counter
 * @param genericName The generic name
 * @param modifier Modifier for the component
 */
@Composable
fun DrugHeaderSection(
    brandName: String,
    isOtc: Boolean,
    genericName: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .semantics { contentDescription = "$brandName, ${if (isOtc) "OTC" else "Rx"}, $genericName" },
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = brandName,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.weight(1f, fill = false)
            )
            DrugTypeBadge(if (isOtc) "OTC" else "Rx")
        }
        Text(
            text = genericName,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Header variant for a registered product: name, type badge, and its NDC and DIN numbers.
 *
 * @param drugName The product name
 * @param nationalDrugCode National drug code, or a text such as "Not Registered"
 * @param dinNumber Drug identification number
 * @param drugType Type label, e.g. "Rx" or "OTC"
 * @param modifier Modifier for the component
 */
@Composable
fun DrugHeaderSection(
    drugName: String,
    nationalDrugCode: String,
    dinNumber: String,
    drugType: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = drugName,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.weight(1f, fill = false)
            )
            DrugTypeBadge(drugType)
        }
        Text(
            text = "NDC: $nationalDrugCode",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            text = "DIN: $dinNumber",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
private fun DrugTypeBadge(label: String) {
    Text(
        text = label,
        modifier = Modifier
            .background(MaterialTheme.colorScheme.secondaryContainer, MaterialTheme.shapes.small)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSecondaryContainer
    )
}
