package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors
import kotlin.text.isBlank

// Tappable field showing the chosen specialty, or a placeholder when none is set.
@Composable
private fun SpecialtyField(
    label: String,
    onClick: () -> Unit,
    title: String = "Specialty",
    empty: String = "Choose your specialty",
    note: String = "What you treat — not printed on the letterhead.",
) {
    val c = rxColors
    Column(
        Modifier.fillMaxWidth().padding(bottom = 2.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(title, color = c.ink2, fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 6.dp))
        // Clip comes before background and clickable so the fill and ripple stay inside the
        // rounded corners; padding after clickable makes the whole padded area tappable.
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                .background(c.card)
                .border(1.5.dp, c.line2, RoundedCornerShape(12.dp))
                .clickable(onClick = onClick)
                .padding(horizontal = 13.dp, vertical = 13.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A blank or whitespace-only label shows the placeholder in dimmer ink3 at Medium
            // weight, so an unset specialty reads as a prompt rather than a value.
            Text(
                if (label.isBlank()) empty else label,
                modifier = Modifier.weight(1f),
                color = if (label.isBlank()) c.ink3 else c.ink,
                fontSize = 15.sp,
                fontWeight = if (label.isBlank()) FontWeight.Medium else FontWeight.SemiBold,
            )
            // A null content description means screen readers skip the arrow; the text carries the
            // meaning.
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight, null,
                Modifier.size(20.dp), tint = c.ink3,
            )
        }
        // The note shows whether or not a specialty is set.
        Text(note, color = c.ink3, fontSize = 11.5.sp,
            modifier = Modifier.padding(top = 5.dp))
    }
}

@Composable
private fun PreviewLabel() {
    val c = rxColors
    Text("LETTERHEAD PREVIEW", color = c.ink2, fontSize = 13.sp, fontWeight = FontWeight.Bold)
}
