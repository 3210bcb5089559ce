/*
 * Edits one template group: an English and a Bangla name, an ordered list of at most 12 member
 * templates, a follow-up interval and a follow-up note. Every field lives in local Compose state
 * seeded from draft. The text fields, the member rows and a picker dialog change that state in
 * place. Nothing reaches the caller until Save hands a copied TemplateGroup to onSave. Cancel and
 * the built-in banner's reset only call onCancel and onReset.
 */
package com.tn.rxindexapp.presentation.screens.settings.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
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
import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateGroup
import com.tn.rxindexapp.presentation.screens.builder.clinical.FuWhen
import com.tn.rxindexapp.ui.theme.rxColors

@Composable
fun GroupEditor(
    draft: TemplateGroup,
    templates: List<ClinicalTemplate>,
    onCancel: () -> Unit,
    onSave: (TemplateGroup) -> Unit,
    onReset: () -> Unit,
) {
    val c = rxColors
    // Each value is seeded from draft only on first composition; these remember calls take no key,
    // so a different draft passed to the same call leaves the fields as they are.
    var name by remember { mutableStateOf(draft.name) }
    var nameBn by remember { mutableStateOf(draft.nameBn) }
    var fuWhen by remember { mutableStateOf(draft.fuWhen) }
    var fuNote by remember { mutableStateOf(draft.followUpNote) }
    // Snapshot-state list, so adds, removes and moves recompose the rows, the counter and the
    // picker marks; its order is the member order that Save writes out.
    val memberIds = remember {
        mutableStateListOf<String>().apply { addAll(draft.memberIds) }
    }
    var picking by remember { mutableStateOf(false) }
    // Recomputed on each composition from the live size. At 12 members the counter reads 12/12 in
    // the terra colour, the + button is disabled and the picker adds nothing more, while removals
    // and moves still work.
    val atLimit = memberIds.size >= 12

    // Tapping a picked template removes it; a new one is only added below the limit.
    val toggleMember: (ClinicalTemplate) -> Unit = { t ->
        if (memberIds.contains(t.id)) {
            memberIds.remove(t.id)
        } else if (!atLimit) {
            // The contains check above means the picker never adds an id that is already in the
            // list.
            memberIds.add(t.id)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            if (draft.isBuiltIn) {
                GroupDefaultBanner(showReset = true, onReset = onReset)
            }

            Text(
                text = "Group name",
                color = c.ink2,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
            )
            // Input is cut to 60 characters while typing, so a pasted 80-character name keeps its
            // first 60; trimming waits until Save.
            OutlinedTextField(
                value = name,
                onValueChange = { name = it.take(60) },
                placeholder = { Text("Cementless TKA rehab") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = nameBn,
                onValueChange = { nameBn = it.take(60) },
                placeholder = { Text("বাংলা নাম") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
            ) {
                Text(
                    text = "Members · in order, top first",
                    color = c.ink2,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "${memberIds.size}/12",
                    color = if (atLimit) c.terra else c.ink3,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Walks a copy so the move and remove callbacks can change memberIds without altering
            // the list being iterated. An id with no matching template draws no row but keeps its
            // slot, is still counted and is still saved, so index always points into memberIds:
            // with [a, b, c], moving b up does removeAt(1) then add(0, b), giving [b, a, c].
            memberIds.toList().forEachIndexed { index, id ->
                val template = templates.firstOrNull { it.id == id } ?: return@forEachIndexed
                MemberRow(
                    index = index,
                    template = template,
                    canMoveUp = index > 0,
                    canMoveDown = index < memberIds.lastIndex,
                    onMoveUp = { memberIds.add(index - 1, memberIds.removeAt(index)) },
                    onMoveDown = { memberIds.add(index + 1, memberIds.removeAt(index)) },
                    onRemove = { memberIds.removeAt(index) },
                )
            }
            // Only opens the picker; the dialog rows below make the membership changes.
            TextButton(onClick = { picking = true }, enabled = !atLimit) {
                Text("+")
            }

            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // fuWhen holds the English label of the chosen FuWhen entry, or an empty string
                // when none is highlighted; the matching button is drawn bold.
                for (f in FuWhen.entries) {
                    // Picking the chosen interval again clears the override.
                    TextButton(onClick = { fuWhen = if (fuWhen == f.en) "" else f.en }) {
                        Text(
                            text = f.en,
                            fontWeight = if (fuWhen == f.en) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                }
            }
            // The note is capped at 300 characters while typing and trimmed on save.
            OutlinedTextField(
                value = fuNote,
                onValueChange = { fuNote = it.take(300) },
                modifier = Modifier.fillMaxWidth(),
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
        ) {
            // Calls back without touching draft; the edits exist only in this composable's state.
            TextButton(onClick = onCancel) {
                Text("Cancel")
            }
            // Builds a copy of draft, so fields the editor never shows, such as isBuiltIn, carry
            // over unchanged. Names and note go out trimmed, and the members go out as a plain
            // list in their current order.
            Button(
                onClick = {
                    onSave(
                        draft.copy(
                            name = name.trim(),
                            nameBn = nameBn.trim(),
                            memberIds = memberIds.toList(),
                            fuWhen = fuWhen,
                            followUpNote = fuNote.trim(),
                            // A blank note drops its Bangla translation as well.
                            followUpNoteBn = if (fuNote.isBlank()) "" else draft.followUpNoteBn,
                        ),
                    )
                },
            ) {
                Text("Save")
            }
        }
    }

    // Picker taps change memberIds at once, so Done and dismissing both just close the dialog;
    // nothing is rolled back.
    if (picking) {
        AlertDialog(
            onDismissRequest = { picking = false },
            confirmButton = {
                TextButton(onClick = { picking = false }) {
                    Text("Done")
                }
            },
            text = {
                LazyColumn {
                    items(templates) { t ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { toggleMember(t) }
                                .padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // A ✓ marks a current member and a + one a tap would add; at the
                            // limit, tapping a + row does nothing.
                            Text(if (memberIds.contains(t.id)) "✓" else "+")
                            Text(t.name)
                        }
                    }
                }
            },
        )
    }
}

