package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.template.TemplateGroup
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * Shows a label, one chip per group in list order that calls onApply, and a Clear chip that calls
 * onClear. With an empty list, only the label and Clear remain.
 */
@Composable
fun GroupRow(
    bengali: Boolean,
    groups: List<TemplateGroup>,
    onApply: (TemplateGroup) -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
    labelTrailing: (@Composable () -> Unit)? = null,
    rowTrailing: (@Composable () -> Unit)? = null,
    wrap: Boolean = false
) {
    val c = rxColors
    val label = if (bengali) "টেমপ্লেট গ্রুপ" else "Template groups"
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (labelTrailing != null) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) pushes labelTrailing to the right edge.
                Text(label, color = c.ink3, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                labelTrailing()
            }
        } else {
            Text(label, color = c.ink3, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = if (wrap) Alignment.Top else Alignment.CenterVertically
        ) {
            // Shared chip set for both layouts (wrapped vs horizontal scroll).
            val chips: @Composable () -> Unit = {
                groups.forEach { g ->
                    val name = if (bengali && !g.nameBn.isNullOrEmpty()) g.nameBn else g.name
                    // The clip comes before clickable so the ripple keeps the rounded shape.
                    // Padding comes after it so the padded area is also tappable.
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .border(1.dp, c.line2, RoundedCornerShape(10.dp))
                            .background(c.bgPop)
                            .clickable { onApply(g) }
                            .padding(horizontal = 12.dp, vertical = 7.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            name,
                            color = c.ink,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
            if (wrap) {
                // The chips wrap onto more lines inside the leftover width, so Clear stays at the
                // right instead of flowing in among the chips.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                    modifier = Modifier.weight(1f)
                ) { chips() }
            } else {
                // weight(1f) makes the chips scroll only within the width left over, so Clear and
                // rowTrailing stay visible at the end of the row.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState())
                ) { chips() }
            }
            Box(
                Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .border(1.dp, c.line2, RoundedCornerShape(10.dp))
                    .clickable { onClear() }
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    if (bengali) "মুছুন" else "Clear",
                    color = c.ink3,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // Optional trailing slot at the end of the chip row.
            rowTrailing?.invoke()
        }
    }
}
