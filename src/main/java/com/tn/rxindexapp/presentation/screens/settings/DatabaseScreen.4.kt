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
import androidx.compose.material.icons.filled.CheckCircle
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
import com.tn.rxindexapp.domain.repository.CatalogueStatus
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.LocalRxColors

/**
 * Success state: a round check badge, the new version and medicine count (when known)
 * and a secondary "Done" button.
 */
@Composable
private fun UpdatedCard(
    status: CatalogueStatus?,
    onDone: () -> Unit,
) {
    val c = LocalRxColors.current
    CardShell {
        // The 999.dp corner radius is more than half the 56.dp size, so the corners are capped at
        // 28.dp and the badge is drawn as a full circle.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            // The heading below already states the result, so the icon is left without a
            // description as decorative.
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(34.dp),
                tint = c.green,
            )
        }
        Spacer(Modifier.height(12.dp))
        Text(
            "Database updated",
            color = c.green,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
        )
        // Without a status, only the version line is left out; the heading and the Done button
        // still show.
        if (status != null) {
            Text(
                "Now on v${status.version} \u00b7 ${status.medicineCount} medicines",
                modifier = Modifier.padding(top = 4.dp),
                color = c.ink2,
                fontSize = 13.5.sp,
            )
        }
        RxButton(
            label = "Done",
            onClick = onDone,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            kind = RxButtonKind.Secondary,
            size = RxButtonSize.Md,
        )
    }
}

/**
 * Failure state: a round cloud-off badge on a light red tile, an explanation and a primary "Retry" button.
 */
@Composable
private fun FailedCard(
    onRetry: () -> Unit,
) {
    val c = LocalRxColors.current
    CardShell {
        // The same 999.dp radius is capped at half the 56.dp size, giving a circle on the light
        // red tile.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(c.redLt),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.CloudOff,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = c.red,
            )
        }
        Spacer(Modifier.height(12.dp))
        Text(
            "Sync failed",
            color = c.red,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
        )
        // This message wraps over several lines, so it sets an explicit line height; the one-line
        // subtitle in UpdatedCard does not.
        Text(
            "Couldn't reach the update server. Check your internet connection and try again.",
            modifier = Modifier.padding(top = 4.dp),
            color = c.ink2,
            fontSize = 13.5.sp,
            lineHeight = 19.sp,
        )
        RxButton(
            label = "Retry",
            onClick = onRetry,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            kind = RxButtonKind.Primary,
            size = RxButtonSize.Md,
            leading = Icons.Filled.Refresh,
        )
    }
}
