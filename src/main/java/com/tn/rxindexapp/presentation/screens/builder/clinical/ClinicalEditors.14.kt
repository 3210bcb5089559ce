package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.template.TemplateGroup
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.theme.RxColors

// This file shows part of the top-level functions of the clinical editors. It holds the
// follow-up date buttons and picker content, the group chip helpers, and the draft-query and
// line-editing helpers for clinical sections. The members below are declared in other parts:
//   private fun followUpSetPickerOpen(pickerOpen: MutableState<Boolean>, value: Boolean)
//   @Composable private fun RowScope.followUpSetDateLabel(bengali: Boolean)
//   @Composable private fun RowScope.followUpClearDateLabel(bengali: Boolean)
//   @Composable private fun RowScope.followUpTodayLabel(bengali: Boolean)

/** Confirm button of the follow-up date picker: stores the picked day, if any, and closes. */
@Composable
private fun followUpConfirmButton(
    state: DatePickerState,
    onSetDate: (String) -> Unit,
    pickerOpen: MutableState<Boolean>,
    bengali: Boolean,
) {
    TextButton(
        onClick = remember(state, onSetDate) {
            {
                // The picker reports its day as UTC-midnight millis, so it is converted as UTC.
                // With no day selected nothing is stored, but the picker still closes.
                state.selectedDateMillis?.let { onSetDate(isoFromUtcMillis(it)) }
                followUpSetPickerOpen(pickerOpen, false)
            }
        },
    ) {
        followUpSetDateLabel(bengali)
    }
}

/** Dismiss buttons of the follow-up date picker: clear (only for a custom date) and close. */
@Composable
private fun followUpDismissButtons(
    customDate: Boolean,
    onSetDate: (String) -> Unit,
    pickerOpen: MutableState<Boolean>,
    bengali: Boolean,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // The clear button appears only for a custom date; otherwise no chosen date exists to
        // clear.
        if (customDate) {
            TextButton(
                onClick = remember(onSetDate) {
                    {
                        onSetDate("")
                        followUpSetPickerOpen(pickerOpen, false)
                    }
                },
            ) {
                followUpClearDateLabel(bengali)
            }
        }
        // This closes without calling onSetDate, so whatever date is already stored stays
        // unchanged.
        TextButton(
            onClick = remember { { followUpSetPickerOpen(pickerOpen, false) } },
        ) {
            followUpTodayLabel(bengali)
        }
    }
}

/** Body of the follow-up date picker dialog. */
@Composable
private fun ColumnScope.followUpDatePicker(state: DatePickerState) {
    DatePicker(
        state = state,
    )
}

/** Chips for the template groups, or a hint when no group exists yet. */
@Composable
private fun groupRowChips(
    groups: List<TemplateGroup>,
    bengali: Boolean,
    c: RxColors,
    onApply: (TemplateGroup) -> Unit,
) {
    // With no groups there is nothing to apply, so a hint pointing to the settings screen replaces
    // the chips.
    if (groups.isEmpty()) {
        Text(
            text = if (bengali) "সেটিংসে গ্রুপ তৈরি করুন" else "Make groups in Settings › Clinical templates",
            modifier = Modifier.padding(vertical = 7.dp),
            color = c.ink3,
            fontSize = 12.5.sp,
        )
    } else {
        // Each chip's click lambda is remembered per group, so it is rebuilt only when onApply or
        // the group at that position changes.
        groups.forEach { g ->
            RxChip(
                g.title(bengali),
                false,
                remember(onApply, g) { { onApply(g) } },
                compact = true,
            )
        }
    }
}

/**
 * The chips are emitted inside FlowRowScope, so they wrap onto new lines instead of overflowing
 * one row.
 */
@Composable
private fun FlowRowScope.groupRowFlowContent(chips: @Composable () -> Unit) {
    chips()
}

private fun clinAdviceSearch(query: String) = searchAdvice(query)

private fun clinSetLine(actions: ClinActions, id: ClinId, index: Int, text: String) {
    actions.setLine(id, index, text)
}

private fun clinRemoveLine(actions: ClinActions, id: ClinId, index: Int) {
    actions.removeLine(id, index)
}

private fun clinAddLine(actions: ClinActions, id: ClinId, text: String) {
    actions.addLine(id, text)
}

private fun clinRemoveText(actions: ClinActions, id: ClinId, text: String) {
    actions.removeText(id, text)
}

private fun clinDraftQuery(draftQuery: MutableState<String>): String = draftQuery.value

/**
 * Writing the state recomposes every reader of the draft query, including the advice search that
 * uses it.
 */
private fun clinSetDraftQuery(draftQuery: MutableState<String>, value: String) {
    draftQuery.value = value
}
