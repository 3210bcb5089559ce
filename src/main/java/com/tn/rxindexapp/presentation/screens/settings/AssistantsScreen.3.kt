package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors

@Composable
private fun InfoLine(icon: ImageVector, title: String, sub: String) {
    val c = rxColors
    // Top alignment keeps the icon tile level with the title when the subtitle wraps onto several
    // lines.
    Row(horizontalArrangement = Arrangement.spacedBy(11.dp), verticalAlignment = Alignment.Top) {
        // A 16dp icon centred in the 32dp tile leaves an 8dp margin on every side.
        Box(
            modifier = Modifier.size(32.dp).clip(RoundedCornerShape(9.dp)).background(c.greenLt),
            contentAlignment = Alignment.Center
        ) {
            // The icon gets no content description, so accessibility services skip it and rely on
            // the title and subtitle text.
            Icon(icon, null, Modifier.size(16.dp), tint = c.green)
        }
        Column {
            Text(title, color = c.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
            Text(sub, color = c.ink2, fontSize = 12.sp, lineHeight = 17.sp, modifier = Modifier.padding(top = 1.dp))
        }
    }
}
