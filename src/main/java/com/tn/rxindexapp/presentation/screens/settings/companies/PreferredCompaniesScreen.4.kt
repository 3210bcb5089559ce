package com.tn.rxindexapp.presentation.screens.settings.companies

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VerifiedUser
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

// ── Where the ranking applies, and where it does not ─────────────────
// First-run card explaining how preferred companies rank search results:
// they lead the prescription medicine search, while the drug index and
// the other brands of a drug stay in catalogue order.

@Composable
private fun FirstRunCard(wide: Boolean) {
    val c = rxColors

    // Modifier order matters here. clip comes before background so the fill follows the 14dp
    // rounded corners, and border reuses the same shape. padding comes last so it insets the
    // content inside the border, not the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(14.dp))
            .padding(
                start  = if (wide) 18.dp else 15.dp,
                end    = if (wide) 18.dp else 15.dp,
                top    = if (wide) 18.dp else 16.dp,
                bottom = if (wide) 14.dp else 12.dp,
            ),
    ) {
        Text(
            text = "Put your companies on top",
            color = c.ink,
            fontSize = if (wide) 19.sp else 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "Add the companies you prescribe from and drag them into the order you trust. Whatever you search for, brands from your companies are listed first.",
            color = c.ink2,
            fontSize = 13.5.sp,
            lineHeight = 21.sp,
            modifier = Modifier.padding(top = 5.dp),
        )

        Spacer(Modifier.size(14.dp))

        ScopeRow(
            on = true,
            title = "The medicine search in a prescription",
            body = "Brands from your companies lead the results, in the order you set.",
        )
        // This row must stay consistent with the banner below, which says ranking never removes
        // any brand from the results.
        ScopeRow(
            on = false,
            title = "The drug index, and other brands of this drug",
            body = "Untouched, both of them. Looking a dose up stays in catalogue order — looking up and choosing are different acts.",
        )

        // The first padding sits outside the clip and background, so it spaces this banner 13dp
        // below the scope rows. The last padding sits inside the green fill.
        Row(
            modifier = Modifier
                .padding(top = 13.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(11.dp))
                .background(c.greenLt)
                .padding(horizontal = 12.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The icon is decorative. With contentDescription null, screen readers announce only
            // the sentence beside it. The 1dp top padding nudges the icon down against the
            // top-aligned text.
            Icon(
                Icons.Filled.VerifiedUser,
                contentDescription = null,
                tint = c.green,
                modifier = Modifier
                    .padding(top = 1.dp)
                    .size(17.dp),
            )
            Text(
                text = "It ranks, it never filters. Every brand that matches what you typed is still in the list, whoever makes it — yours are simply at the top of it.",
                color = c.green,
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
        }
    }
}
