package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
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
import com.tn.rxindexapp.ui.theme.RxColors
import com.tn.rxindexapp.util.formatClockTime

// Body content for the throttled and blocked download cards, laid out inside
// the card shell.

@Composable
private fun ColumnScope.ThrottledCardContent(
    c: RxColors,
    retryAtMillis: Long?,            // when null, the text says "later today"
    onRetry: () -> Unit,
) {
    // A null time yields "later today", so the sentence in the body text still reads "continues on
    // its own later today"; otherwise it reads "after " plus the formatted clock time.
    val resumes = retryAtMillis?.let { "after ${it.formatClockTime()}" } ?: "later today"
    // A 999.dp corner radius is more than half of the 56.dp size, so the clip turns the box into a
    // circle.
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(c.goldLt),
        contentAlignment = Alignment.Center,
    ) {
        // The null content description marks the icon as decorative, since the title carries the
        // meaning. The tint is a fixed color, not one taken from c.
        Icon(Icons.Filled.Schedule, null, Modifier.size(30.dp), tint = Color(0xFF9C7308))
    }
    Spacer(Modifier.height(12.dp))
    Text(
        "Download limit reached",
        color = c.ink,
        fontSize = 19.sp,
        fontWeight = FontWeight.Bold,
    )
    Text(
        "Your internet is fine. The server limits how much of the medicine database one account can download in a day, and this account has used today's share. The download continues on its own $resumes. Until then the app works with the medicines already on this device.",
        modifier = Modifier.padding(top = 4.dp),
        color = c.ink2,
        fontSize = 13.5.sp,
        lineHeight = 19.sp,
    )
    // The button appears whether or not a retry time is known, so the user can retry before that
    // time.
    RxButton(
        text = "Try again",
        onClick = onRetry,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        kind = RxButtonKind.Secondary,
        size = RxButtonSize.Md,
        leadingIcon = Icons.Filled.Refresh,
    )
}

/**
 * Unlike the throttled card, this one takes no callback and shows no button, so nothing can be
 * retried from here.
 */
@Composable
private fun ColumnScope.BlockedCardContent(c: RxColors) {
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(c.redLt),
        contentAlignment = Alignment.Center,
    ) {
        Icon(Icons.Filled.Lock, null, Modifier.size(30.dp), tint = c.red)
    }
    Spacer(Modifier.height(12.dp))
    Text(
        "Account blocked",
        color = c.red,
        fontSize = 19.sp,
        fontWeight = FontWeight.Bold,
    )
    Text(
        "This account has been blocked. Contact rxIndex support.",
        modifier = Modifier.padding(top = 4.dp),
        color = c.ink2,
        fontSize = 13.5.sp,
        lineHeight = 19.sp,
    )
}
