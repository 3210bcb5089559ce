package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.repository.CatalogueStatus
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.rxColors

// Card shown when the local medicine catalogue is current, with its version, count and a re-check button.
@Composable
private fun UpToDateCard(status: CatalogueStatus, onCheck: () -> Unit) {
    val c = rxColors
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(c.card)
            .padding(18.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 24dp icon is centred in this 46dp badge, leaving an 11dp margin on each side
            // ((46 - 24) / 2).
            Box(
                Modifier
                    .size(46.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(c.greenLt),
                contentAlignment = Alignment.Center,
            ) {
                // The icon has no content description because the "Up to date" title beside it
                // already states the same thing, so screen readers skip it.
                Icon(Icons.Filled.CheckCircle, null, tint = c.green, modifier = Modifier.size(24.dp))
            }
            // The weight lets the text take whatever row width is left after the 46dp badge and
            // the 12dp gap.
            Column(Modifier.weight(1f)) {
                Text("Up to date", color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text(
                    "You have the latest medicines.",
                    color = c.ink2,
                    fontSize = 12.5.sp,
                    modifier = Modifier.padding(top = 1.dp),
                )
            }
        }
        // The version is shown with a "v" prefix, so version 3 reads "v3".
        StatusRow("Version", "v${status.version}")
        // The count is shown without digit grouping, so 12500 reads "12500".
        StatusRow("Medicines", "${status.medicineCount}")
        RxButton(
            label = "Check for updates", onClick = onCheck,
            kind = RxButtonKind.Secondary, size = RxButtonSize.Md,
            leadIcon = Icons.Filled.Refresh, modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
        )
    }
}
