package com.tn.rxindexapp.presentation.screens.settings.companies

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

import com.tn.rxindexapp.domain.model.CompanyPreference
import com.tn.rxindexapp.ui.components.RxToggle
import com.tn.rxindexapp.ui.theme.rxColors

// BoostCard: a bordered card with a title, an explanatory line, a toggle, and a
// note naming the top company when boosting is paused.
@Composable
private fun BoostCard(pref: CompanyPreference, onToggle: (Boolean) -> Unit) {
    val c = rxColors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 13.dp),
    ) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Weight 1f gives the text column all the width the toggle leaves, so long wording
            // wraps instead of pushing the toggle out of the row.
            Column(Modifier.weight(1f)) {
                Text(
                    "Prioritise my companies when prescribing",
                    color = c.ink,
                    fontSize = 15.5.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 20.sp,
                )
                // The wording follows boostOn, so it switches on the same recomposition as the
                // toggle.
                Text(
                    if (pref.boostOn) {
                        "Applies to the medicine search in the Rx builder. It only changes the order — " +
                            "nothing is hidden, and browsing the Index is unaffected."
                    } else {
                        "Paused. Your list and its order are kept exactly as they are."
                    },
                    color = c.ink2,
                    fontSize = 13.sp,
                    lineHeight = 19.sp,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            // The card keeps no state of its own. The toggle shows pref.boostOn, and the switch
            // only moves once the caller passes in an updated pref after onToggle.
            RxToggle(pref.boostOn, onToggle)
        }

        // While paused, name the company that is still at position 1.
        if (!pref.boostOn) {
            // An empty company list gives null here, so the note is left out rather than naming
            // nobody. Position 1 is taken as the head of pref.companies.
            val top = pref.companies.firstOrNull()?.name?.shortCompanyName()
            if (top != null) {
                Row(
                    modifier = Modifier
                        .padding(top = 11.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(c.paper)
                        .padding(horizontal = 11.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The icon has no content description because the text beside it carries the
                    // whole message, so screen readers skip it.
                    Icon(
                        Icons.Filled.Info,
                        contentDescription = null,
                        tint = c.ink3,
                        modifier = Modifier.padding(top = 1.dp).size(15.dp),
                    )
                    Text(
                        "Turn it back on any time — $top is still position 1.",
                        color = c.ink2,
                        fontSize = 12.5.sp,
                        lineHeight = 18.sp,
                    )
                }
            }
        }
    }
}
