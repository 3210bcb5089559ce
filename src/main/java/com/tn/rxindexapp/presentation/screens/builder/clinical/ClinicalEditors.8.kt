package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Event
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.FollowUp
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.theme.rxColors

// Follow-up dates may only be picked from today onwards.
@OptIn(ExperimentalMaterial3Api::class)
private val FollowUpDates = object : SelectableDates {
    // Days before today are disabled, and years before the current one are left out of the year
    // list.
    override fun isSelectableDate(utcTimeMillis: Long): Boolean = utcTimeMillis >= todayUtcMillis()
    override fun isSelectableYear(year: Int): Boolean = year >= currentYear()
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun FollowUpEditor(
    followUp: FollowUp,
    bengali: Boolean,
    onSetWhen: (String) -> Unit,
    onSetDate: (String) -> Unit,
    onSetNote: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = rxColors
    var pickerOpen by remember { mutableStateOf(false) }
    // A non-blank custom date overrides sel. While it is set, the 1m, 2m and no-follow-up chips
    // all show unselected, even if sel still holds a value.
    val customDate = followUp.date.isNotBlank()
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            FollowUpChip(
                label = F("1 mÄ€s", "1 month"),
                selected = followUp.sel == "1m" && !customDate,
                onClick = { onSetWhen("1m") },
            )
            FollowUpChip(
                label = F("2 mÄ€s", "2 months"),
                selected = followUp.sel == "2m" && !customDate,
                onClick = { onSetWhen("2m") },
            )
            FollowUpChip(
                label = if (customDate) "${F("à¦¤à¦¾à¦°à¦¿à¦–:", "Date:")} ${followUp.date}" else "${F("à¦¤à¦¾à¦°à¦¿à¦–:", "Date:")} â€¦",
                selected = customDate,
                showEdit = true,
                onClick = { pickerOpen = true },
            )
            FollowUpChip(
                label = F("à¦•à§‹à¦¨à§‹ à¦«à§‹à¦²à§‹ à¦†à¦ª à¦¨à§‡à¦‡", "No follow-up"),
                selected = followUp.sel == null && !customDate,
                onClick = { onSetWhen("") },
            )
        }
        val returnBy = fuReturnDate(followUp)
        // The banner is skipped whenever fuReturnDate gives a blank string.
        if (returnBy.isNotBlank()) {
            Row(
                Modifier
                    .clip(RoundedCornerShape(9.dp))
                    .background(c.greenLt)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // There is no content description because the text beside the icon carries the
                // meaning.
                Icon(Icons.Filled.Event, null, Modifier.size(15.dp), tint = c.green)
                Text(
                    if (bengali) "\u09b8\u09ae\u09cd\u09ad\u09be\u09ac\u09cd\u09af \u09a4\u09be\u09b0\u09bf\u0996: $returnBy" else "Return by $returnBy",
                    color = c.green, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                )
            }
        }
        RxTextField(
            followUp.note, onSetNote, null,
            if (bengali) "\u09a8\u09cb\u099f (\u0990\u099a\u09cd\u099b\u09bf\u0995)" else "Note (optional)",
            fontSize = 14.sp,
        )
    }

    // The picker state exists only while the dialog is open. Each opening therefore reseeds the
    // selection from the current followUp.date rather than keeping an earlier pick.
    if (pickerOpen) {
        val state = rememberDatePickerState(
            initialSelectedDateMillis = utcMillisFromIso(followUp.date) ?: todayUtcMillis(),
            selectableDates = FollowUpDates,
        )
        DatePickerDialog(
            onDismissRequest = { pickerOpen = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { millis ->
                        val iso = isoFromUtcMillis(millis)
                        // The dialog already disables past days, but the chosen date is checked
                        // again before saving. Comparing strings orders dates correctly only while
                        // both sides are fixed-width year-month-day strings.
                        if (iso >= todayIso()) onSetDate(iso)
                    }
                    pickerOpen = false
                }) { Text(F("OK", "OK")) }
            },
            dismissButton = {
                Row {
                    // Clear is offered only when a custom date exists. Sending an empty date hands
                    // selection back to the sel-based chips.
                    if (customDate) {
                        TextButton(onClick = { onSetDate(""); pickerOpen = false }) {
                            Text(F("à¦…à¦ªà¦¸à¦¾à¦°à¦£", "Clear"))
                        }
                    }
                    TextButton(onClick = { pickerOpen = false }) { Text(F("à¦¬à¦¾à¦¤à¦¿à¦²", "Cancel")) }
                }
            },
        ) { DatePicker(state = state) }
    }
}

@Composable
private fun FollowUpChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    showEdit: Boolean = false,
) {
    val c = rxColors
    // A 99.dp radius is larger than half the chip height, so the chip always renders as a pill.
    val shape = RoundedCornerShape(99.dp)
    Row(
        Modifier
            .clip(shape)
            .background(if (selected) c.accentLt else c.bg)
            .border(1.5.dp, if (selected) c.accent else c.border, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        Text(
            label,
            color = if (selected) c.accentText else c.textSub,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (showEdit) {
            Icon(
                Icons.Filled.CalendarToday,
                null,
                Modifier.size(13.dp),
                tint = if (selected) c.accentText else c.textMuted,
            )
        }
    }
}
