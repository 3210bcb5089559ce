package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors

// Allergy heading in red with the allergy text below it.
@Composable
private fun AllergyBlock(value: String, modifier: Modifier = Modifier) {
    val c = rxColors
    // The caller's modifier applies to the whole block; the inner texts get only their own
    // padding.
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("⚠ ALLERGIES", color = c.red, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        // An empty value is not checked, so the heading still shows with a blank line under it.
        Text(
            text = value,
            color = c.red,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 3.dp)
        )
    }
}
