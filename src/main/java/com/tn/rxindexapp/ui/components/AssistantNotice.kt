/*
 * Renders a stateless announcement card: a header row with an icon badge, a tag, a title and a
 * close control, then a fixed stack of body texts with spacers, and an optional action row at the
 * bottom. Colours come from the theme palette, so the card follows the active scheme. Dismissal
 * and start are only reported through callbacks, so whether the card stays on screen is decided by
 * the caller.
 */
package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Groups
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

/**
 * Dismissible card announcing the patient serial and assistant features.
 *
 * [onStart] — when non-null, a small "শুরু করুন" button is shown at the
 * start of the last row.
 */
@Composable
fun AssistantNotice(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    onStart: (() -> Unit)? = null,
) {
    // The palette is read once here so every child below uses the same colour set in this
    // composition.
    val c = rxColors
    // Modifier order matters: clip comes before background so the fill follows the 16 dp corners,
    // and padding comes last so the 14 dp inset sits inside the border rather than outside it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(c.card)
            .border(1.dp, c.line2, RoundedCornerShape(16.dp))
            .padding(14.dp),
    ) {
        // Top alignment keeps the badge and the close button level with the tag line when the
        // title column grows taller.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Box(
                Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(11.dp))
                    .background(c.greenLt),
                contentAlignment = Alignment.Center,
            ) {
                // The content description is null because this icon only decorates the title
                // beside it.
                Icon(
                    Icons.Filled.Groups,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = c.green,
                )
            }
            Spacer(Modifier.size(11.dp))
            // weight(1f) gives the title column all the width left after the 38 dp badge, the 11
            // dp gap and the 32 dp close box, which pushes the close box to the right edge.
            Column(Modifier.weight(1f)) {
                RxTag(text = "নতুন ফিচার", tone = RxTagTone.Green, dot = true)
                Spacer(Modifier.size(6.dp))
                Text(
                    "rxIndex Assistant",
                    color = c.ink,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Clipping before clickable keeps the ripple inside the 10 dp corners. The whole 32 dp
            // box is the tap target, and it only calls onDismiss.
            Box(
                Modifier
                    .size(32.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { onDismiss() },
                contentAlignment = Alignment.Center,
            ) {
                // Unlike the badge icon, this icon carries a content description because it is the
                // only label the close control has.
                Icon(
                    Icons.Filled.Close,
                    contentDescription = "বন্ধ করুন",
                    modifier = Modifier.size(18.dp),
                    tint = c.ink3,
                )
            }
        }
        Spacer(Modifier.size(10.dp))
        Text(
            "Patient serial ও Assistant এখন rxIndex-এ — চেম্বারের রোগীর সিরিয়াল ও অ্যাসিস্ট্যান্ট ম্যানেজমেন্ট এক জায়গায়। Assistant App থেকে রোগীর তথ্য ও ভাইটাল যোগ করে, দিন-অনুযায়ী সিরিয়াল তৈরি করতে পারবেন। সেই সিরিয়াল সরাসরি আপনার rxIndex অ্যাপে দেখা যাবে।",
            color = c.ink2,
            fontSize = 13.5.sp,
            lineHeight = 21.sp,
        )
        Spacer(Modifier.size(10.dp))
        Text(
            "অ্যাসিস্ট্যান্ট যোগ করুন: Settings > Assistant",
            color = c.ink2,
            fontSize = 13.sp,
            lineHeight = 20.sp,
        )
        // No spacer separates this line from the one above, so the two settings hints read as a
        // pair.
        Text(
            "আপনার মতামত দিন: Settings > Feedback",
            color = c.ink2,
            fontSize = 13.sp,
            lineHeight = 20.sp,
        )
        Spacer(Modifier.size(10.dp))
        // Here padding follows background, so the green fill extends under the 10 by 8 dp inset
        // and frames the text as a strip.
        Text(
            "অ্যাসিস্ট্যান্ট সিরিয়াল করবে → আপনি rxIndex-এ দেখবেন",
            color = c.green,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 19.sp,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(c.greenLt)
                .padding(horizontal = 10.dp, vertical = 8.dp),
        )
        Spacer(Modifier.size(10.dp))
        Text(
            "এটি একটি প্রিমিয়াম ফিচার। লঞ্চ উপলক্ষে এখন সম্পূর্ণ ফ্রি।",
            color = c.ink,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 20.sp,
        )
        Spacer(Modifier.size(4.dp))
        Text(
            "প্রেসক্রিপশন লেখা আগের মতোই সবসময় ফ্রি থাকবে।",
            color = c.ink3,
            fontSize = 12.5.sp,
            lineHeight = 19.sp,
        )
        // The null check decides whether the row is shown at all, and it smart-casts onStart so it
        // can be passed directly as onClick.
        if (onStart != null) {
            Spacer(Modifier.size(12.dp))
            // Start arrangement keeps the small button at its natural width on the left instead of
            // stretching it across the row.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
                RxButton(
                    text = "শুরু করুন",
                    onClick = onStart,
                    size = RxButtonSize.Sm,
                )
            }
        }
    }
}
