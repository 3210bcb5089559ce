package com.tn.rxindexapp.presentation.screens.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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

// Language toggle composable: shows the English and Bengali choices side by side
// and reports the selected language through a callback.

@Composable
private fun LanguageToggle(bengali: Boolean, onSetBengali: (Boolean) -> Unit) {
    val c = rxColors
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(c.paper)
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each pair holds the flag passed to onSetBengali and its label. Exactly one option
        // matches bengali, so exactly one is highlighted. Tapping the already selected option
        // still calls the callback.
        listOf(false to "EN", true to "বাংলা").forEach { (bn, label) ->
            val on = bengali == bn
            // Clip comes before background and clickable so the fill and the touch feedback follow
            // the rounded corners. Padding after clickable keeps the padded area tappable.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (on) c.card else Color.Transparent)
                    .clickable { onSetBengali(bn) }
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label,
                    color = if (on) c.ink else c.ink2, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
