package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.label
import com.tn.rxindexapp.presentation.screens.builder.BuilderState
import com.tn.rxindexapp.ui.theme.rxColors

// ============================================================
// Patient bar
// ============================================================
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PatientBar(state: BuilderState, date: String, narrow: Boolean) {
    val c = rxColors
    // "<age> <unit>, <sex>", skipping the age part when it is blank
    val ageSex = listOfNotNull(
        state.age.takeIf { it.isNotBlank() }?.let { "$it ${state.ageUnit.short()}" },
        state.gender.label()
    ).joinToString(", ")

    // Narrow layouts use FlowRow so the items wrap onto extra lines instead of overflowing. The
    // wide layout keeps them on a single Row.
    if (narrow) {
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            if (state.patientName.isNotBlank()) PItem("Name", state.patientName)
            if (ageSex.isNotBlank()) PItem("Age/Sex", ageSex)
            if (state.weight.isNotBlank()) PItem("Wt", "${state.weight} kg")
            // FlowRow gives no weight here, so the date simply follows the other items and may
            // wrap onto its own line.
            if (date.isNotBlank()) PItem("Date", date)
        }
    } else {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(22.dp)
        ) {
            if (state.patientName.isNotBlank()) PItem("Name", state.patientName)
            if (ageSex.isNotBlank()) PItem("Age/Sex", ageSex)
            if (state.weight.isNotBlank()) PItem("Wt", "${state.weight} kg")
            // The spacer is added only together with the date, so without a date the remaining
            // items stay packed at the start.
            if (date.isNotBlank()) {
                // Push the date to the trailing edge
                Spacer(Modifier.weight(1f))
                PItem("Date", date)
            }
        }
    }
    // The divider is drawn under both layouts.
    RxDivider()
}

@Composable
private fun PItem(key: String, value: String, valueColor: Color = rxColors.ink) {
    val c = rxColors
    // Top alignment keeps the key level with the first line when a long value wraps.
    Row(verticalAlignment = Alignment.Top) {
        Text(
            text = "$key: ",
            color = c.ink3,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = value,
            color = valueColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
