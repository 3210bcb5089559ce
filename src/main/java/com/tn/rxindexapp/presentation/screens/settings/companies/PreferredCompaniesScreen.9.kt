package com.tn.rxindexapp.presentation.screens.settings.companies

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.LocalRxColors

/**
 * Shows the retired companies struck through with their rank, plus buttons to drop them or
 * dismiss. An empty list still draws the banner, with no rows and a "Remove 0" label.
 */
@Composable
private fun RetiredBanner(
    retired: List<RetiredCompany>,
    onDrop: () -> Unit,
    onDismiss: () -> Unit,
) {
    val c = LocalRxColors.current
    // Modifier order matters: the first padding is a margin outside the tint, the clip makes the
    // background follow the rounded corners, and the last padding insets the content inside the
    // border.
    Column(
        modifier = Modifier
            .padding(top = 10.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.amberTint)
            .border(width = 1.dp, color = c.amberBorder, shape = RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        // Drop-list rows.
        Column(
            modifier = Modifier.padding(top = 9.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            retired.forEach { rc ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A 999.dp radius on a 5.dp box gets clamped to half its size, so the dot is
                    // drawn as a circle.
                    Box(
                        Modifier.size(5.dp).clip(RoundedCornerShape(999.dp)).background(c.ink3)
                    )
                    Text(
                        text = rc.company.name,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = c.ink2,
                        textDecoration = TextDecoration.LineThrough,
                    )
                    Text(
                        text = "· rank ${rc.rank}",
                        fontSize = 12.sp,
                        color = c.ink3,
                    )
                }
            }
        }
        Row(
            modifier = Modifier.padding(top = 11.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The count comes from the same list as the rows. onDrop takes no arguments, so the
            // caller must remove exactly the list it passed in.
            RxButton(
                text = "Remove ${retired.size} and save",
                onClick = onDrop,
                kind = RxButtonKind.Primary,
                size = RxButtonSize.Sm,
            )
            RxButton(
                text = "Not now",
                onClick = onDismiss,
                kind = RxButtonKind.Secondary,
                size = RxButtonSize.Sm,
            )
        }
    }
}
