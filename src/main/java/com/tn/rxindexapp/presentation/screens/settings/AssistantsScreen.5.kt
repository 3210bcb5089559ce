package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.ui.components.RxAuthField
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonVariant
import com.tn.rxindexapp.ui.components.RxToggle
import com.tn.rxindexapp.ui.theme.rxColors

// Bottom sheet for adding or editing an assistant; the save button is enabled once a phone is entered.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AssistantFormSheet(
    editing: Assistant?,
    chambers: List<Chamber>,
    onAddChamber: () -> Unit,
    onSave: (String, String, String, Boolean, Boolean) -> Unit,
    onRemove: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    val c = rxColors
    // These remember calls have no keys, so each field is seeded once from editing. Passing a
    // different assistant while the sheet stays composed keeps the old values.
    var name by remember { mutableStateOf(editing?.name ?: "") }
    var phone by remember { mutableStateOf(editing?.phone ?: "") }
    // Defaults to the first chamber, or null when the list is empty. It is not re-seeded if
    // chambers arrive later, so the user must tap a chip.
    var chamberId by remember { mutableStateOf(editing?.chamberId ?: chambers.firstOrNull()?.id) }
    var canCollect by remember { mutableStateOf(editing?.canCollectFees ?: false) }
    // New entries start active, and the toggle is hidden for them, so an added secretary is always
    // saved as active.
    var active by remember { mutableStateOf(editing?.active ?: true) }
    // Only a blank check; any non-blank text counts, and the name may stay empty.
    val phoneOk = phone.isNotBlank()

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.bg,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                if (editing == null) "Add secretary" else "Edit secretary",
                color = c.ink, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold,
            )
            RxAuthField(
                label = "Name",
                value = name,
                onValueChange = { name = it },
                placeholder = "e.g. Rina Das",
            )
            RxAuthField(
                label = "Phone",
                value = phone,
                onValueChange = { phone = it },
                placeholder = "+880 17…",
                icon = Icons.Default.Phone,
                keyboardType = KeyboardType.Phone,
            )

            Text("Assigned chamber", color = c.inkSoft, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // Scrolls sideways so a long chamber list stays on one line instead of being cut off.
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                chambers.forEach { ch ->
                    FilterChip(
                        selected = chamberId == ch.id,
                        onClick = { chamberId = ch.id },
                        label = { Text(ch.shortName, fontSize = 12.sp) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = c.accentSoft,
                            selectedLabelColor = c.accentDeep,
                        ),
                    )
                }
                // This chip is never selected. Tapping it only calls onAddChamber and leaves
                // chamberId unchanged.
                FilterChip(
                    selected = false, onClick = onAddChamber,
                    label = { Text("+ Add chamber", fontSize = 12.sp) },
                )
            }

            ToggleRow(
                title = "Collect fees",
                sub = "Allow adding payments during visits",
                checked = canCollect,
                onCheckedChange = { canCollect = it },
            )
            if (editing != null) {
                ToggleRow(
                    title = "Active",
                    sub = if (active) "Can log in" else "Access revoked",
                    checked = active,
                    onCheckedChange = { active = it },
                )
            }

            RxButton(
                text = if (editing == null) "Add secretary" else "Save changes",
                onClick = {
                    onSave(chamberId ?: return@RxButton, name, phone, canCollect, active)
                },
                enabled = phoneOk,
            )
            // The remove button appears only when a remove action is supplied.
            if (onRemove != null) {
                RxButton(text = "Remove secretary", onClick = onRemove, variant = RxButtonVariant.DANGER)
            }
        }
    }
}

// Settings row with a title, a subtitle and a toggle on the right.
@Composable
private fun ToggleRow(title: String, sub: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val c = rxColors
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the text take the leftover width, keeping the toggle at the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = c.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
            Text(sub, color = c.ink3, fontSize = 11.5.sp, lineHeight = 15.sp, modifier = Modifier.padding(top = 1.dp))
        }
        RxToggle(checked = checked, onCheckedChange = onCheckedChange)
    }
}
