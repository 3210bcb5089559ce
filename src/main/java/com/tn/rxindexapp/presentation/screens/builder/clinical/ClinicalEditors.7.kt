package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.Vitals
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.theme.rxColors

// Vitals summary: a header with an edit toggle, the input fields while editing,
// or the recorded values otherwise.
@Composable
fun VitalsStrip(
    vitals: Vitals,
    onSet: (key: String, value: String) -> Unit,
    modifier: Modifier = Modifier,
    from: String = "",
) {
    val c = rxColors
    // Auto-open the editor when nothing has been recorded yet. Always toggleable
    // so a first value can be added or an existing one corrected.
    var editing by remember { mutableStateOf(vitals.isEmpty()) }

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {

        // Header row: title + single edit/done toggle (no per-field pencils)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Column {
                Text("VITALS", color = c.ink2, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                // The default "" hides this second line, and so does any blank text.
                if (from.isNotBlank()) {
                    Text(
                        from, color = c.ink3, fontSize = 10.5.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
            // The whole pill is the tap target. It only flips local state; "Done" saves nothing,
            // because every keystroke has already gone to onSet.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(c.paper)
                    .clickable { editing = !editing }
                    .padding(horizontal = 9.dp, vertical = 5.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                Icon(
                    imageVector = if (editing) Icons.Filled.Check else Icons.Filled.Edit,
                    contentDescription = null,
                    tint = c.green,
                    modifier = Modifier.size(14.dp),
                )
                Text(
                    text = if (editing) "Done" else "Edit",
                    color = c.green, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
                )
            }
        }

        if (editing) {
            // Compact inline inputs, with the unit shown in each field's label.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Every field gets weight 1f, so the fields share the row width equally, however
                // many VITAL_FIELDS holds.
                VITAL_FIELDS.forEach { f ->
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                    ) {
                        Text(
                            "${f.label} (${f.unit})",
                            color = c.ink3, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold,
                        )
                        RxTextField(
                            value = value(vitals, f.key),
                            onValueChange = { onSet(f.key, it) },
                            placeholder = f.placeholder,
                            keyboardType = if (f.key == "bp") KeyboardType.Text else KeyboardType.Number,
                            fontSize = 14.sp,
                        )
                    }
                }
            }
        } else {
            // Read-only pills for recorded values only
            val present = VITAL_FIELDS.filter { value(vitals, it.key).isNotBlank() }
            // Also reached when vitals holds only blank values, not just when nothing is set.
            if (present.isEmpty()) {
                Text("No vitals recorded", color = c.ink3, fontSize = 13.sp)
            } else {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                ) {
                    present.forEach { f ->
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(c.paper)
                                .padding(horizontal = 10.dp, vertical = 5.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The trailing space separates label from value, since this Row has no
                            // spacing.
                            Text(
                                "${f.label} ", color = c.ink3, fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Text(
                                "${value(vitals, f.key)} ${f.unit}".trim(),
                                color = c.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
        }
    }
}
