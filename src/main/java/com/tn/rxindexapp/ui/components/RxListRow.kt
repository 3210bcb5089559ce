/*
 * Draws one clickable card row on theme colours with rounded corners. It holds an optional tinted
 * tile with the caller's icon, a title column that takes the spare width, and a chevron at the
 * end. The row has no state, and its only click target is the whole row.
 */
package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * Tappable card row: a leading icon on a tinted tile (the slot gets the tint to draw with),
 * title and subtitle, and a chevron at the end.
 */
@Composable
fun RxListRow(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    leading: (@Composable (Color) -> Unit)? = null,
) {
    // The theme colours are read once and used by every part below.
    val c = rxColors
    // Clip comes before background and clickable, so the fill and the press feedback both stay
    // inside the 14 dp corners. Padding is last, so the 14 by 12 dp inset is inside the click
    // area.
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no leading slot there is no tile and no spacing slot for it, so the text starts at
        // the padding edge.
        if (leading != null) {
            // A 36 dp tile with 10 dp corners, filled greenLt; the slot is given c.green to draw
            // its icon in.
            Box(
                Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(c.greenLt),
                contentAlignment = Alignment.Center,
            ) { leading(c.green) }
        }
        // Weight 1 takes all the width the tile and chevron leave, which keeps the chevron at the
        // end edge.
        Column(Modifier.weight(1f)) {
            // No line limit, so a long title wraps and makes the row taller.
            Text(title, color = c.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // Null, empty or blank subtitles draw nothing; for example " " gives a single-line
            // row.
            if (!subtitle.isNullOrBlank()) Text(subtitle, color = c.ink3, fontSize = 12.5.sp)
        }
        // A null content description keeps screen readers from announcing the arrow. The
        // auto-mirrored icon points the other way in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(20.dp), c.ink3)
    }
}
