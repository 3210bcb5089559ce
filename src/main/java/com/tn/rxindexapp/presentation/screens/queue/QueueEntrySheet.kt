/*
 * Shows a form for adding a patient to the serial queue or editing one, inside either a centered
 * dialog or a modal bottom sheet. QueueEntrySheet only chooses the container and passes the same
 * arguments to QueueEntryForm. QueueEntryForm keeps its own working copy of the QueueEntryDraft in
 * Compose state and replaces it through copy() on every field change. The edited draft leaves the
 * form only through onSave, when the primary button is pressed. The caller's saving and editing
 * flags only change header and button text and turn the buttons on or off; they never change the
 * draft itself.
 */
package com.tn.rxindexapp.presentation.screens.queue

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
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
import androidx.compose.ui.window.Dialog
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.components.RxIconButton
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.components.RxToggle
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * Add / edit a patient on the live serial.
 */
@Composable
fun QueueEntrySheet(
    initial: QueueEntryDraft,
    editing: Boolean,
    saving: Boolean,
    asDialog: Boolean,
    onSave: (QueueEntryDraft) -> Unit,
    onDismiss: () -> Unit,
) {
    // Only the dialog variant passes showClose = true, so the header close icon appears only
    // there; the sheet is dismissed through its own onDismissRequest.
    if (asDialog) {
        Dialog(onDismissRequest = onDismiss) {
            // Caps the dialog at 520dp wide and clips the background to rounded corners, so the
            // form does not stretch across large screens.
            Box(
                Modifier
                    .widthIn(max = 520.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(rxColors.bg),
            ) {
                QueueEntryForm(initial, editing, saving, onSave, onDismiss, showClose = true)
            }
        }
    } else {
        // skipPartiallyExpanded = true makes the sheet open at full height instead of stopping at
        // a half-expanded state.
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = rxColors.bg,
        ) { QueueEntryForm(initial, editing, saving, onSave, onDismiss, showClose = false) }
    }
}

@Composable
private fun QueueEntryForm(
    initial: QueueEntryDraft,
    editing: Boolean,
    saving: Boolean,
    onSave: (QueueEntryDraft) -> Unit,
    onDismiss: () -> Unit,
    showClose: Boolean,
) {
    val colors = rxColors
    // The state is keyed on initial, so passing an initial that is not equal to the previous one
    // resets the draft and drops unsaved edits. The same initial keeps edits across
    // recompositions.
    var draft by remember(initial) { mutableStateOf(initial) }

    // The height is capped at 680dp and the column scrolls, so a tall form stays usable. The
    // padding modifiers come after verticalScroll, so the padding scrolls along with the content.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 680.dp)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp)
            .padding(top = 6.dp, bottom = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Header
        Row(
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(11.dp))
                    .background(colors.greenLt),
                contentAlignment = Alignment.Center,
            ) {
                // The icon has a null content description, so accessibility services skip it; the
                // title text beside it carries the meaning.
                Icon(
                    if (editing) Icons.Filled.Edit else Icons.Filled.PersonAdd,
                    null,
                    Modifier.size(20.dp),
                    tint = colors.green,
                )
            }
            // weight(1f) lets the title column take the spare width, which pushes the optional
            // close button to the far end of the row.
            Column(Modifier.weight(1f)) {
                Text(
                    if (editing) "Edit patient" else "Add to the serial",
                    color = colors.ink,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    if (editing) "The front desk sees these changes too"
                    else "The next serial number is assigned automatically",
                    color = colors.ink2,
                    fontSize = 12.5.sp,
                )
            }
            if (showClose) {
                // Calls onDismiss directly and, unlike Cancel, is not disabled while saving is
                // true.
                RxIconButton(Icons.Filled.Close, onDismiss, iconSize = 20.dp, contentDescription = "Close")
            }
        }

        QueueField("PATIENT NAME") {
            RxTextField(
                value = draft.name,
                onValueChange = { draft = draft.copy(name = it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "e.g. Abdul Karim",
            )
        }

        QueueField("PHONE · optional") {
            RxTextField(
                value = draft.phone,
                onValueChange = { draft = draft.copy(phone = it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "01XXXXXXXXX",
                keyboardType = KeyboardType.Phone,
            )
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.Top,
        ) {
            QueueField("AGE · optional", modifier = Modifier.weight(1f)) {
                RxTextField(
                    value = draft.age,
                    onValueChange = { v -> draft = draft.copy(age = v.filter { it.isDigit() }.take(3)) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "34",
                    keyboardType = KeyboardType.Number,
                )
            }
            QueueField("UNIT", modifier = Modifier.weight(1.1f)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // ageUnit holds the string "YEARS" or "MONTHS". Tapping the chip that is
                    // already selected sets the same value again, so a unit can be switched but
                    // never cleared.
                    RxChip("Years", draft.ageUnit == "YEARS", { draft = draft.copy(ageUnit = "YEARS") }, compact = true)
                    RxChip("Months", draft.ageUnit == "MONTHS", { draft = draft.copy(ageUnit = "MONTHS") }, compact = true)
                }
            }
        }

        QueueField("SEX · optional") {
            Row(
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Sex works as a toggle. If draft.sex is "male", tapping Male sets it to "" and
                // neither chip is selected. Tapping Female then sets "female", which replaces any
                // earlier choice.
                RxChip("Male", draft.sex == "male", {
                    draft = draft.copy(sex = if (draft.sex == "male") "" else "male")
                }, compact = true)
                RxChip("Female", draft.sex == "female", {
                    draft = draft.copy(sex = if (draft.sex == "female") "" else "female")
                }, compact = true)
            }
        }

        QueueField("VISIT") {
            Row(
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // visitType is one of "NEW", "FOLLOWUP" or "REPORT". Like the unit chips, these
                // only select and cannot clear the value.
                RxChip("New", draft.visitType == "NEW", { draft = draft.copy(visitType = "NEW") }, compact = true)
                RxChip("Follow-up", draft.visitType == "FOLLOWUP", { draft = draft.copy(visitType = "FOLLOWUP") }, compact = true)
                RxChip("Report", draft.visitType == "REPORT", { draft = draft.copy(visitType = "REPORT") }, compact = true)
            }
        }

        // Urgent only flags the row; the order stays
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .clickable { draft = draft.copy(urgent = !draft.urgent) }
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The whole row is clickable and flips urgent. The toggle below writes the value it
            // reports, so both paths update the same field.
            Column(Modifier.weight(1f)) {
                Text("Urgent", color = colors.ink, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
                Text("Flags the row — it does not change the order", color = colors.ink3, fontSize = 12.sp)
            }
            RxToggle(draft.urgent, { draft = draft.copy(urgent = it) })
        }

        QueueField("NOTE FOR THE DESK · optional") {
            // The note may span several lines, but the field shows at most two, unlike the
            // single-line fields above.
            RxTextField(
                value = draft.notes,
                onValueChange = { draft = draft.copy(notes = it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "e.g. brought old reports",
                singleLine = false,
                maxLines = 2,
            )
        }

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Cancel is disabled while saving, so the form cannot be dismissed through this button
            // during a save.
            RxButton(
                "Cancel",
                onDismiss,
                modifier = Modifier.weight(1f),
                kind = RxButtonKind.Secondary,
                enabled = !saving,
            )
            // saving is checked before editing, so "Saving…" replaces both "Save changes" and "Add
            // patient" while a save is running.
            RxButton(
                when {
                    saving -> "Saving…"
                    editing -> "Save changes"
                    else -> "Add patient"
                },
                { onSave(draft) },
                modifier = Modifier.weight(1.3f),
                enabled = draft.isValid && !saving,
            )
        }
    }
}

/**
 * Stacks a small bold label above any field content, 7dp apart. The caller's modifier goes on the
 * outer column, which is how the age and unit groups share one row by weight.
 */
@Composable
private fun QueueField(
    label: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(7.dp)) {
        Text(label, color = rxColors.ink2, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
        content()
    }
}
