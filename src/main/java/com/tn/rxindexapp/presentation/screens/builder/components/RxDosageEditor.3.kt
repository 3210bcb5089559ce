package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors

// Pill-shaped chip for a recently used dose: a history icon followed by the dose label.
@Composable
private fun RecentDoseChip(text: String, selected: Boolean, onClick: () -> Unit) {
    // When selected, the border uses the fill colour, so only unselected chips show a visible
    // outline.
    val c = rxColors
    // Clip comes before background and clickable so the fill and the click ripple stay inside the
    // pill. RoundedCornerShape(50) means 50 percent, which gives fully round ends.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) c.green else c.greenLt)
            .border(1.dp, if (selected) c.green else c.line2, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label carries the meaning.
        Icon(
            Icons.Filled.History, null,
            tint = if (selected) Color.White else c.green,
            modifier = Modifier.size(15.dp),
        )
        // The label never wraps, so every chip stays one line tall.
        Text(
            text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            color = if (selected) Color.White else c.ink,
            softWrap = false, maxLines = 1,
        )
    }
}
