package com.tn.rxindexapp.presentation.screens.prescriptions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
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
import com.tn.rxindexapp.domain.model.search.PatientRun
import com.tn.rxindexapp.domain.model.search.PrescriptionSummary
import com.tn.rxindexapp.presentation.screens.settings.templates.TemplateLabel
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * Shown while the search query is empty: an empty-state hint when there are no
 * recent prescriptions, otherwise a hint line followed by the latest prescriptions.
 */
@Composable
private fun NoQueryState(state: PrescriptionSearchState, onOpen: (PrescriptionSummary) -> Unit) {
    val c = rxColors
    if (state.recent.isEmpty()) {
        // No history yet: an icon, a title and a short explanation.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 34.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(15.dp))
                    .background(c.paper),
                contentAlignment = Alignment.Center,
            ) {
                // A null contentDescription makes screen readers skip the icon; the title below
                // carries the meaning.
                Icon(
                    Icons.Filled.Search,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = c.ink3,
                )
            }
            Spacer(Modifier.size(14.dp))
            Text("No prescriptions yet", color = c.ink, fontSize = 16.5.sp, fontWeight = FontWeight.Bold)
            // Capping the width at 320dp keeps the explanation wrapping to short lines on wide
            // screens.
            Text(
                "Ones you write will be searchable here by patient name or the serial printed on the slip.",
                modifier = Modifier
                    .padding(top = 6.dp)
                    .widthIn(max = 320.dp),
                color = c.ink2,
                fontSize = 13.5.sp,
                lineHeight = 20.sp,
            )
        }
        // Returning here keeps the hint line and the "Latest prescriptions" label from being drawn
        // under the empty state.
        return
    }
    // History loaded: a hint line, then each recent prescription as its own card.
    Text(
        "Search by the serial from the printed slip, or the patient's name.",
        modifier = Modifier.padding(bottom = 14.dp),
        color = c.ink3,
        fontSize = 12.5.sp,
        lineHeight = 18.sp,
    )
    TemplateLabel("Latest prescriptions")
    // Each recent prescription is wrapped as a one-match PatientRun so the search-result
    // ResultCard can draw it. Its id fills patientCode, and the same asMatch() result serves as
    // both headline and sole match.
    state.recent.forEach { rx ->
        ResultCard(
            PatientRun(
                patientCode = rx.id,
                headline = rx.asMatch(),
                matches = listOf(rx.asMatch()),
            ),
            onOpen = onOpen,
        )
        // This spacer follows every card, the last one included.
        Spacer(Modifier.size(9.dp))
    }
}
