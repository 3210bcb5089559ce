package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.presentation.screens.builder.BuilderState
import com.tn.rxindexapp.presentation.screens.builder.genericAndStrength
import com.tn.rxindexapp.presentation.screens.builder.regimenSummary
import com.tn.rxindexapp.ui.theme.rxColors

// Draws the list of prescribed medicines, one numbered block per item.
@Composable
private fun RxList(state: BuilderState, narrow: Boolean, bengali: Boolean = false) {
    val c = rxColors
    // An empty list renders nothing, not an empty Column that still takes space in the parent.
    if (state.medicines.isEmpty()) return
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(if (narrow) 12.dp else 14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        state.medicines.forEachIndexed { index, med ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The fixed 20.dp width keeps the text column lined up whether the number is "1."
                // or "10.".
                Text(
                    text = "${index + 1}.",
                    modifier = Modifier.width(20.dp),
                    color = c.ink2,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Bold
                )
                // The weight lets the text column take all width left after the number and the
                // 10.dp gap.
                Column(modifier = Modifier.weight(1f)) {
                    // Rx + brand + [generic + strength]
                    val (generic, strength) = genericAndStrength(med)
                    // Each bracket form starts with two spaces because the Row around the name has
                    // no spacing. For example, generic "Amoxicillin" and strength "500 mg" give "
                    // [Amoxicillin] 500 mg", and a blank generic gives "  500 mg".
                    val bracket = when {
                        generic.isNotBlank() && strength.isNotBlank() -> "  [$generic] $strength"
                        generic.isNotBlank() -> "  [$generic]"
                        strength.isNotBlank() -> "  $strength"
                        else -> ""
                    }
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        // If rxPrefix returns an empty string, trim drops the leading space so the
                        // name starts flush left.
                        Text(
                            text = "${rxPrefix(med.form)} ${med.name}".trim(),
                            color = c.ink,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        if (bracket.isNotBlank()) {
                            Text(
                                text = bracket,
                                color = c.ink2,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                    // Regimen line
                    val regimen = regimenSummary(med, bengali)
                    if (regimen.isNotBlank()) {
                        Text(
                            text = regimen,
                            modifier = Modifier.padding(top = 2.dp),
                            color = c.ink2,
                            fontSize = 13.sp
                        )
                    }
                    // Notes (green)
                    med.notes?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            text = "— $it",
                            modifier = Modifier.padding(top = 2.dp),
                            color = c.green,
                            fontSize = 12.5.sp
                        )
                    }
                }
            }
        }
    }
}
