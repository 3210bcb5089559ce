package com.tn.rxindexapp.presentation.screens.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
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

@Composable
private fun GeneratedHint(modifier: Modifier = Modifier) {
    val c = rxColors
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative; the adjacent text carries the meaning.
        Icon(
            imageVector = Icons.Filled.Shield,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = c.green,
        )
        Text(
            text = "Generated as a PDF · letterhead from your profile",
            color = c.ink3,
            fontSize = 12.sp,
        )
    }
}

/** Transient bottom toast. */
@Composable
private fun Toast(message: String, modifier: Modifier = Modifier) {
    val c = rxColors
    // The 24.dp gap is added above the navigation bar inset, so the toast clears the system bar.
    Box(
        modifier = modifier
            .navigationBarsPadding()
            .padding(bottom = 24.dp),
    ) {
        // Order matters: clip precedes background so the ink fill takes the rounded shape, and
        // padding follows so the fill surrounds the text. The 999.dp radius is clamped to half the
        // height, giving a pill at any text size.
        Text(
            text = message,
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(c.ink)
                .padding(horizontal = 18.dp, vertical = 11.dp),
            color = c.bg,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
