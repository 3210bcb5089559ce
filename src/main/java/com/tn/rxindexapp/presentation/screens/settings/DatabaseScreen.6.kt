package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Refresh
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
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.LocalRxColors
import com.tn.rxindexapp.ui.theme.RxColors

// Card shown when the catalogue can't be reached: an offline icon, a short explanation and a retry button.
@Composable
private fun OfflineCard(onRetry: () -> Unit) {
    // Colours come from the nearest provided RxColors, except the icon tint, which is fixed and
    // ignores it.
    val c: RxColors = LocalRxColors.current
    CardShell {
        // The 999.dp corner radius exceeds half the 56.dp size, so the clip draws a full circle;
        // the icon has no content description because the heading below carries the meaning.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(c.goldLt),
            contentAlignment = Alignment.Center
        ) { Icon(Icons.Filled.CloudOff, null, Modifier.size(30.dp), tint = Color(0xFF9C7308)) }
        Spacer(Modifier.height(12.dp))
        Text("No connection", color = c.ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        Text(
            "You're offline — the app keeps working from local data. Try again once you're connected.",
            Modifier.padding(top = 4.dp),
            color = c.ink2,
            fontSize = 13.5.sp,
            lineHeight = 19.sp
        )
        // The card keeps no state, so what a retry does is left entirely to onRetry.
        RxButton(
            "Retry",
            onRetry,
            Modifier.fillMaxWidth().padding(top = 16.dp),
            RxButtonKind.Primary,
            RxButtonSize.Md,
            icon = Icons.Filled.Refresh
        )
    }
}
