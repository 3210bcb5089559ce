package com.tn.rxindexapp.presentation.screens.prescriptions

import androidx.compose.foundation.background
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
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.search.MatchKind
import com.tn.rxindexapp.domain.model.search.PatientRun
import com.tn.rxindexapp.domain.model.search.PrescriptionSummary
import com.tn.rxindexapp.presentation.screens.settings.templates.TemplateLabel
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * Empty-result state. Suggestions and the browse button appear only when there is something to
 * offer; the new-prescription button always shows.
 */
@Composable
private fun NoResultsState(
    state: PrescriptionSearchState,
    onNew: () -> Unit,
    onBrowseAll: () -> Unit,
    onOpen: (PrescriptionSummary) -> Unit,
) {
    val c = rxColors
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier =
                Modifier.size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(c.paper),
            contentAlignment = Alignment.Center,
        ) {
            // A null content description marks the icon as decorative, so screen readers skip it;
            // the heading beside it carries the meaning.
            Icon(Icons.Filled.Search, null, modifier = Modifier.size(20.dp), tint = c.ink3)
        }
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            Text(
                "Nothing matches \u201C${state.committedQuery}\u201D",
                color = c.ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp,
            )
            Text(
                if (state.misreadSerialHint) {
                    "Serials never contain 0, O, 1, I, L or U \u2014 one of those is probably a mis-read letter."
                } else {
                    "Try fewer letters, or check the serial on the printed slip."
                },
                modifier = Modifier.padding(top = 5.dp),
                color = c.ink2,
                fontSize = 13.5.sp,
                lineHeight = 20.sp,
            )
        }
    }

    if (state.suggestions.isNotEmpty()) {
        TemplateLabel("Did you mean")
        state.suggestions.forEach { suggestion ->
            ResultCard(
                run = PatientRun(suggestion.id, suggestion.asMatch(MatchKind.SERIAL), listOf(suggestion.asMatch(MatchKind.SERIAL))),
                onOpen = onOpen,
            )
            Spacer(Modifier.size(9.dp))
        }
        // Adds to the last card's 9 dp spacer, leaving 15 dp before the buttons.
        Spacer(Modifier.size(6.dp))
    }

    Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
        RxButton("New prescription", onNew, kind = RxButtonKind.Primary, size = RxButtonSize.Md)
        // Hidden when total is zero, since there is nothing to browse.
        if (state.total > 0) {
            RxButton("Browse all ${state.total}", onBrowseAll, kind = RxButtonKind.Secondary, size = RxButtonSize.Md)
        }
    }
}
