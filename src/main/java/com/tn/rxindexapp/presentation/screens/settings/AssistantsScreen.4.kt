package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.components.RxTag
import com.tn.rxindexapp.ui.components.RxTagTone
import com.tn.rxindexapp.ui.theme.rxColors

// Draws one assistant as a row with an initial avatar, name, phone, chamber and access tag.
@Composable
private fun AssistantRow(a: Assistant, onClick: () -> Unit) {
    val c = rxColors
    // Clickable comes before padding, so the padded area is part of the tap target.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        // Pending assistants get a muted paper tile with ink3 text instead of the green avatar.
        Box(
            Modifier.size(42.dp).clip(RoundedCornerShape(13.dp)).background(if (a.pending) c.paper else c.greenLt),
            contentAlignment = Alignment.Center,
        ) {
            // Avatar shows the upper-cased first letter of the name, or "?" for an empty name
            Text(a.name.firstOrNull()?.uppercaseChar()?.toString() ?: "?",
                color = if (a.pending) c.ink3 else c.green, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }
        // The weight lets this column take the width left over after the avatar and tag, so the
        // tag stays at the row's end while long names and chambers ellipsize to one line.
        Column(Modifier.weight(1f)) {
            Text(a.name, color = c.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis, maxLines = 1)
            Text(a.phone, color = c.ink2, fontSize = 12.5.sp, modifier = Modifier.padding(top = 1.dp))
            Text(a.chamber, color = c.ink3, fontSize = 11.5.sp,
                overflow = TextOverflow.Ellipsis, maxLines = 1, modifier = Modifier.padding(top = 1.dp))
        }
        when {
            // Order matters: an inactive assistant shows "Access off" even while pending, and the
            // pending tag appears only for active assistants.
            !a.active -> RxTag("Access off", tone = RxTagTone.Red, small = true)
            a.pending -> RxTag("Invite sent", tone = RxTagTone.Gold, small = true)
            else -> RxTag("Active", tone = RxTagTone.Green, small = true)
        }
    }
}
