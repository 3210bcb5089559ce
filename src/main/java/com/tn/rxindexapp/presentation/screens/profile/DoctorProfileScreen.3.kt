package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.theme.rxColors

// Warning card that asks the doctor to confirm a change to a verified identity,
// with its confirm and undo buttons.
@Composable
private fun IdentityChangeWarning(onConfirm: () -> Unit, onCancel: () -> Unit) {
    val c = rxColors
    // Clipping before the background keeps the fill inside the same rounded corners as the border,
    // and padding comes last so the content sits inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.goldLt)
            .border(1.dp, c.gold, RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Top alignment keeps the icon level with the title when the body text wraps to several
        // lines.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The icon has no content description because the bold title beside it carries the
            // message, so screen readers skip it.
            Icon(Icons.Filled.Info, null, Modifier.size(18.dp), tint = c.gold)
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("This change needs re-verification", color = c.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                Text(
                    "Your name and BMDC number are what we verified. Saving this removes your verified badge and hides your public profile until an admin approves it again — your public link stays the same.",
                    color = c.ink2, fontSize = 12.5.sp,
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The card only reports the choice; saving and dismissing are left to the callers.
            RxButton("Save and re-verify", onConfirm, size = RxButtonSize.Sm)
            RxButton("Undo", onCancel, kind = RxButtonKind.Secondary, size = RxButtonSize.Sm)
        }
    }
}
