package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.dosing.DosageUnit
import com.tn.rxindexapp.presentation.screens.builder.unitsForForm
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.theme.RxColors

// Dose section: either a free-text dose or a quantity stepper with its unit label,
// followed by the unit choices for the item's form (plus the currently selected unit).
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DoseSectionBody(draftState: MutableState<DoseDraft>, item: PrescriptionItem, c: RxColors) {
    // Writes go through draftState, so both sections sharing it recompose on every change.
    var draft by draftState
    // The frequency section's mode flag also picks the dose input. customDose and qty/unit live
    // side by side in the draft, so switching modes keeps both.
    if (draft.customMode) {
        RxTextField(
            draft.customDose,
            { v -> draft = draft.copy(customDose = v) },
            Modifier.fillMaxWidth(),
            "e.g. 1 amp I/M \u00b7 1 vial I/V \u00b7 2 drops both eyes",
        )
    } else {
        val meta = metaOf(draft.unit)
        Row(
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // mL steps by 2.5; halfable units step and start at 0.5, all others at 1.
            val step = if (draft.unit == DosageUnit.ML) 2.5 else if (isHalfable(draft.unit)) 0.5 else 1.0
            val min = if (isHalfable(draft.unit)) 0.5 else 1.0
            Stepper(draft.qty, step, min, { draft = draft.copy(qty = it) })
            Column {
                Text(meta.label, color = c.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // The sub-label line is shown only when the unit has one.
                meta.sub?.let {
                    Text(it, color = c.ink3, fontSize = 11.5.sp)
                }
            }
        }
    }
    // Appending the selected unit keeps its chip visible even when the item's form doesn't list
    // it; distinct() drops the duplicate when it is listed, keeping the form's order.
    val units = (unitsForForm(item.form) + draft.unit).distinct()
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        units.forEach { u ->
            FilterChip(
                selected = draft.unit == u,
                onClick = { draft = draft.copy(unit = u) },
                label = { Text(metaOf(u).label) },
            )
        }
    }
}

// Frequency section: mode choices followed by the frequency body.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FrequencySectionBody(draftState: MutableState<DoseDraft>, compact: Boolean) {
    var draft by draftState
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Both chips drive one boolean, so exactly one is always selected.
        FilterChip(
            selected = !draft.customMode,
            onClick = { draft = draft.copy(customMode = false) },
            label = { Text("Structured") },
        )
        FilterChip(
            selected = draft.customMode,
            onClick = { draft = draft.copy(customMode = true) },
            label = { Text("Free text") },
        )
    }
    // The updater reads draft through the state when it runs, so each change applies to the latest
    // draft rather than a value captured at composition.
    FreqBody(draft, { f -> draft = f(draft) }, compact)
}
