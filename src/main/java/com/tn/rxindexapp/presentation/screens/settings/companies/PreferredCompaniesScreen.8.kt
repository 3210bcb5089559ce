package com.tn.rxindexapp.presentation.screens.settings.companies

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.PreferredCompany
import com.tn.rxindexapp.ui.theme.RxColors

// Draws each suggested company as a tappable pill chip inside the suggestions flow row.
@Composable
private fun FlowRowScope.suggestionChipContent(
    suggestions: List<PreferredCompany>,
    colors: RxColors,
    onAdd: (PreferredCompany) -> Unit,
) {
    // Each Row is a separate FlowRow item, so chips wrap individually, and an empty list draws
    // nothing. The 999.dp radius is larger than half of any chip height, which makes both ends
    // round into a pill. Clipping comes before clickable so the press ripple stays inside that
    // shape.
    suggestions.forEach { suggestion ->
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(colors.card)
                .border(1.5.dp, colors.line2, RoundedCornerShape(999.dp))
                .clickable { onAdd(suggestion) }
                .padding(start = 10.dp, top = 9.dp, end = 13.dp, bottom = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null description keeps screen readers from announcing the icon; the company name
            // labels the chip.
            Icon(
                Icons.Filled.Add,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = colors.green,
            )
            // A single line keeps every chip the same height.
            Text(
                shortCompanyName(suggestion.name),
                color = colors.ink,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}
