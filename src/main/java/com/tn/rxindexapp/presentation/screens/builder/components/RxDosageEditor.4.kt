package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.theme.rxColors

// Draws the frequency section of the dose builder: grid slots, timed slots, PRN chips and custom text.
@Composable
private fun FreqBody(
    draft: DoseDraft,
    set: ((DoseDraft) -> DoseDraft) -> Unit,
    compact: Boolean = false,
) {
    val c = rxColors
    when (draft.freq) {
        FreqMode.GRID -> {
            val slots = listOf("Morning", "Noon", "Night")
            Column(
                verticalArrangement = Arrangement.spacedBy(7.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = if (compact) Modifier else Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(9.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    slots.forEachIndexed { i, label ->
                        val dose = draft.grid.getOrElse(i) { 0.0 }
                        // Only a positive dose counts as active; zero or negative values get the
                        // inactive colours.
                        val active = dose > 0.0
                        // Compact tiles get a fixed width because the row does not fill the width
                        // there. Otherwise the three tiles share the full width equally.
                        val tileModifier = if (compact) Modifier.width(96.dp) else Modifier.weight(1f)
                        // Keyed on set and i so each tile keeps the same click lambda across
                        // recompositions. The transform gets the current draft d, so a tap never
                        // acts on a stale captured draft.
                        val tap = remember(set, i) { { set { d -> toggleGridDose(i, d) } } }
                        Box(
                            modifier = tileModifier
                                .clip(RoundedCornerShape(12.dp))
                                .background(if (active) c.green else c.card)
                                .border(1.5.dp, if (active) c.green else c.line2, RoundedCornerShape(12.dp))
                                .clickable(onClick = tap)
                                .padding(vertical = if (compact) 8.dp else 14.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(
                                    label,
                                    color = if (active) Color.White else c.ink2,
                                    fontSize = if (compact) 11.sp else 12.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                // Inactive tiles show a literal "0" rather than formatting the
                                // stored value.
                                Text(
                                    if (active) Regimen.formatQuantity(dose) else "0",
                                    color = if (active) Color.White else c.line2,
                                    fontSize = if (compact) 14.sp else 15.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }
                }
                Text("Tap a slot to cycle its dose — e.g. 1 + 0 + ½", color = c.ink3, fontSize = 11.5.sp)
            }
        }

        // The FlowRow scope is passed through so the slot helper can emit its chips directly into
        // this row.
        FreqMode.TIMES -> FlowRow(
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) { timesSlots(draft, set, this) }

        FreqMode.HOURS -> FlowRow(
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) { hoursSlots(draft, set, this) }

        FreqMode.PRN -> Row(
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.Top,
        ) {
            val asNeededTap = remember(set) { { set { d -> togglePrnAsNeeded(d) } } }
            // Both chips read the single stat flag, so exactly one of them is always shown as on.
            RxChip("SOS (as needed)", on = !draft.stat, onClick = asNeededTap, fullWidth = true)
            val statTap = remember(set) { { set { d -> togglePrnStat(d) } } }
            RxChip("Stat (at once)", on = draft.stat, onClick = statTap, fullWidth = true)
        }

        FreqMode.CUSTOM -> RxTextField(
            value = draft.custom,
            onValueChange = remember(set) { { v: String -> setCustomText(set, v) } },
            modifier = Modifier.fillMaxWidth(),
            placeholder = "e.g. 2 puffs morning, 1 puff night",
        )
    }
}
