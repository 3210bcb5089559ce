package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.components.RxDivider
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.theme.RxColors

// Body of the assistant form sheet: the name, phone and chamber fields, the access toggles
// (only when editing), the remove control and the save button.
@Composable
private fun ColumnScope.AssistantFormSheetContent(
    editing: Assistant?,
    c: RxColors,
    onSave: (name: String, phone: String, chamberId: String, canCollectFees: Boolean, isActive: Boolean) -> Unit,
    onRemove: (() -> Unit)?,
    onAddChamber: () -> Unit,
    chambers: List<Chamber>,
    valid: Boolean,
    nameState: MutableState<String>,
    phoneState: MutableState<String>,
    chamberIdState: MutableState<String>,
    canCollectFeesState: MutableState<Boolean>,
    activeState: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 4.dp),
    ) {
        // The same sheet serves both modes; a non-null editing selects edit mode here and in the
        // sections below.
        Text(
            text       = if (editing != null) "Edit assistant" else "Add assistant",
            color      = c.ink,
            fontSize   = 17.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(16.dp))

        FieldLabel("Full name")
        // Edits go straight into the shared state, so the caller's valid check sees every
        // keystroke.
        RxTextField(
            value         = nameState.value,
            onValueChange = { nameState.value = it },
            placeholder   = "e.g. Nabila Karim",
            modifier      = Modifier.fillMaxWidth(),
        )

        Spacer(Modifier.height(14.dp))

        FieldLabel("Phone number")
        // The phone keyboard is only an input hint. Any text typed or pasted is kept as entered
        // until the save trims it.
        RxTextField(
            value         = phoneState.value,
            onValueChange = { phoneState.value = it },
            placeholder   = "01XXXXXXXXX",
            modifier      = Modifier.fillMaxWidth(),
            keyboardType  = KeyboardType.Phone,
        )

        Spacer(Modifier.height(14.dp))

        FieldLabel("Chamber")
        // With no chambers there are no chips, so chamberIdState cannot change here. The whole
        // notice row is tappable and calls onAddChamber.
        if (chambers.isEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(c.paper2)
                    .clickable(onClick = onAddChamber)
                    .padding(horizontal = 13.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment     = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Info, null, Modifier.size(16.dp), tint = c.ink3)
                Column(Modifier.weight(1f)) {
                    Text(
                        "No chamber added",
                        color      = c.ink,
                        fontSize   = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "Add one from your profile to assign assistants to it.",
                        color      = c.ink3,
                        fontSize   = 11.5.sp,
                        lineHeight = 15.sp,
                    )
                }
            }
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment     = Alignment.Top,
            ) {
                // Single choice: tapping a chip writes its id, and tapping the selected chip again
                // writes the same id, so nothing can be deselected. If the stored id matches no
                // chamber, no chip shows as selected.
                chambers.forEach { ch ->
                    RxChip(
                        label    = ch.name,
                        selected = chamberIdState.value == ch.id,
                        onClick  = { chamberIdState.value = ch.id },
                        compact  = true,
                    )
                }
            }
        }

        // The access toggles appear only in edit mode, but save always sends both flags. When
        // adding, they carry whatever the states were set to beforehand.
        if (editing != null) {
            Spacer(Modifier.height(14.dp))
            RxDivider()
            Spacer(Modifier.height(14.dp))

            ToggleRow(
                title    = "Access active",
                sub      = "Turning this off blocks their app immediately without deleting them.",
                checked  = activeState.value,
                onCheckedChange = { activeState.value = it },
            )
            Spacer(Modifier.height(10.dp))
            ToggleRow(
                title    = "Can collect fees",
                sub      = "Lets this assistant record patient payments at the front desk.",
                checked  = canCollectFeesState.value,
                onCheckedChange = { canCollectFeesState.value = it },
            )
        }

        // The remove control needs both edit mode and a non-null onRemove, so adding never shows
        // it.
        if (editing != null && onRemove != null) {
            Spacer(Modifier.height(20.dp))
            RxDivider()
            RxButton(
                text     = "Remove assistant",
                onClick  = onRemove,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                kind     = RxButtonKind.Secondary,
                size     = RxButtonSize.Md,
                leadingIcon = Icons.Filled.DeleteOutline,
            )
        }

        // Name and phone are trimmed only here, so the fields keep exactly what was typed. The
        // chamber id is passed unchanged. The button stays disabled until the caller's valid flag
        // is true.
        RxButton(
            text     = if (editing != null) "Save changes" else "Send invite",
            onClick  = {
                onSave(
                    nameState.value.trim(),
                    phoneState.value.trim(),
                    chamberIdState.value,
                    canCollectFeesState.value,
                    activeState.value,
                )
            },
            enabled  = valid,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 18.dp, bottom = 18.dp),
            kind     = RxButtonKind.Primary,
            size     = RxButtonSize.Lg,
        )
    }
}
