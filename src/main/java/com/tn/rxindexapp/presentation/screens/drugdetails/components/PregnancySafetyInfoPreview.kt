/*
 * Provides IDE previews of the pregnancy safety card with two sample categories. Each is wrapped
 * in the default MaterialTheme so the card's theme colors and typography resolve.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
private fun PregnancySafetyInfoCategoryAPreview() {
    MaterialTheme {
        PregnancySafetyInfo(category = "Category A - Safe")
    }
}

@Preview
@Composable
private fun PregnancySafetyInfoCategoryCPreview() {
    MaterialTheme {
        PregnancySafetyInfo(category = "Category C - Use with Caution")
    }
}
