package com.tn.rxindexapp.presentation.screens.settings.companies

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Remove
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

// Draws one scope row: a selection marker on the left and a bold title with a
// body line on the right.
@Composable
private fun ScopeRow(on: Boolean, title: String, body: String) {
    val c = rxColors
    // Top alignment keeps the marker level with the title when the body wraps.
    Row(Modifier.fillMaxWidth().padding(vertical = 11.dp), horizontalArrangement = Arrangement.spacedBy(11.dp), verticalAlignment = Alignment.Top) {
        // Clip and border use the same 8.dp shape, so the filled background and its outline share
        // one corner radius.
        Box(
            Modifier.size(26.dp).clip(RoundedCornerShape(8.dp)).background(if (on) c.greenLt else c.paper).border(1.dp, if (on) c.green100 else c.line, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // A null content description makes accessibility services skip the icon, leaving only
            // the texts to be read.
            Icon(if (on) Icons.Filled.Check else Icons.Filled.Remove, null, Modifier.size(15.dp), tint = if (on) c.green else c.ink3)
        }
        // Weight takes the width left after the 26.dp marker and 11.dp gap, so long text wraps
        // instead of overflowing.
        Column(Modifier.weight(1f)) {
            Text(title, color = c.ink, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
            Text(body, color = c.ink2, fontSize = 13.sp, lineHeight = 19.sp, modifier = Modifier.padding(top = 2.dp))
        }
    }
}
