package com.tn.rxindexapp.presentation.screens.settings.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateGroup
import com.tn.rxindexapp.domain.model.template.TemplateOrigin
import com.tn.rxindexapp.presentation.screens.builder.clinical.FU_WHEN
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.theme.rxColors
import com.tn.rxindexapp.ui.components.rememberIsExpanded

/**
 * Create or edit one [TemplateGroup] — its name, optional Bangla name, the
 * [ClinicalTemplate]s it applies (in apply order), and its default follow-up.
 * Saving hands the result to [onSave]; the caller persists it.
 */
@Composable
fun GroupEditor(
    draft: TemplateGroup,
    templates: List<ClinicalTemplate>,
    onCancel: () -> Unit,
    onSave: (TemplateGroup) -> Unit,
    /** Restore a default group to its seeded definition. */
    onReset: () -> Unit,
) {
    val c = rxColors
    val isExpanded = rememberIsExpanded()
    val isCompact = !isExpanded

    var name by remember(draft.id) { mutableStateOf(draft.name) }
    var nameBn by remember(draft.id) { mutableStateOf(draft.nameBn) }
    var fuWhen by remember(draft.id) { mutableStateOf(draft.followUpWhen) }
    var fuNote by remember(draft.id) { mutableStateOf(draft.followUpNote) }
    // Every field resets only when `draft.id` changes. A new draft with the same id keeps the
    // local edits in place of the incoming values.
    val memberIds = remember(draft.id) {
        // A snapshot list, so add, remove and move calls recompose the member rows and the count.
        mutableStateListOf<String>().apply { addAll(draft.templateIds) }
    }
    var picking by remember(draft.id) { mutableStateOf(false) }
    val isDefault = draft.origin == TemplateOrigin.DEFAULT

    // Lookup by id. Any member id not found here is counted as missing and drawn as a row with a
    // null template.
    val tplById = remember(templates) { templates.associateBy { it.id } }
    // The cap is 12 members. It disables the Add button and also blocks adds from the picker.
    val atLimit = memberIds.size >= 12
    // Missing ids still count as members, so a group holding only deleted templates can still be
    // saved.
    val canSave = name.isNotBlank() && memberIds.isNotEmpty()
    // Member ids whose template no longer exists.
    val missing = memberIds.count { it !in tplById }

    Column(
        Modifier
            .fillMaxSize()
            .background(c.bg)
            // Push content up when the IME opens.
            .windowInsetsPadding(WindowInsets.ime.exclude(WindowInsets.navigationBars)),
    ) {
        // A blank id marks a group that has not been saved yet.
        TemplateScreenHead(
            title = "টেমপ্লেট গ্রুপ",
            sub = if (draft.id.isBlank()) "New group" else "Edit group",
            onBack = onCancel,
        )

        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // On expanded layouts the form is capped at 640dp and centred. Compact layouts use the
            // full width.
            Column(
                if (isCompact) Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)
                else Modifier.widthIn(max = 640.dp).fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
            ) {
                // Only seeded groups show the banner and the reset action.
                if (isDefault) {
                    GroupDefaultBanner(draft.edited, onReset)
                    Spacer(Modifier.size(14.dp))
                }

                TemplateLabel("Name")
                RxTextField(
                    value = name,
                    onValueChange = { name = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "e.g. Viral fever",
                )
                Spacer(Modifier.size(12.dp))
                TemplateLabel("Bangla name · optional")
                RxTextField(
                    value = nameBn,
                    onValueChange = { nameBn = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "যেমন: ভাইরাল জ্বর",
                )

                Spacer(Modifier.size(20.dp))
                TemplateLabel("Templates it applies", trailing = {
                    Text(
                        "${memberIds.size}/12",
                        color = if (atLimit) c.terra else c.ink3, fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                })
                // With no members the Add button is replaced by the empty state, which opens the
                // same picker.
                if (memberIds.isEmpty()) {
                    EmptyMembers(onAdd = { picking = true })
                } else {
                    // List order is apply order. Rows act by index, so each lambda reads the list
                    // as it is at click time.
                    memberIds.forEachIndexed { i, tplId ->
                        MemberRow(
                            position = i,
                            template = tplById[tplId],
                            canMoveUp = i > 0,
                            canMoveDown = i < memberIds.size - 1,
                            onMoveUp = { memberIds.add(i - 1, memberIds.removeAt(i)) },
                            onMoveDown = { memberIds.add(i + 1, memberIds.removeAt(i)) },
                            onRemove = { memberIds.removeAt(i) },
                        )
                        Spacer(Modifier.size(6.dp))
                    }
                    Spacer(Modifier.size(2.dp))
                    RxButton(
                        text = if (atLimit) "Limit reached" else "Add template",
                        onClick = { picking = true },
                        modifier = Modifier.fillMaxWidth(),
                        kind = RxButtonKind.Secondary,
                        size = RxButtonSize.Md,
                        leadingIcon = Icons.Default.Add,
                        enabled = !atLimit,
                    )
                }
                if (missing > 0) {
                    Text(
                        "$missing template${if (missing == 1) "" else "s"} in this group no longer exist. " +
                            "They are skipped when the group is applied — remove them to tidy up.",
                        Modifier.padding(top = 9.dp),
                        color = c.terra, fontSize = 12.sp, lineHeight = 17.sp,
                    )
                }
                Text(
                    "Applying a group adds these to the prescription — it never clears what is already " +
                        "there, and lines you already have are not duplicated.",
                    Modifier.padding(top = 9.dp),
                    color = c.ink3, fontSize = 12.sp, lineHeight = 17.sp,
                )

                Spacer(Modifier.size(20.dp))
                TemplateLabel("Follow-up · optional")
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Tapping the selected chip clears it to "". At most one follow-up time is
                    // held.
                    FU_WHEN.forEach { w ->
                        RxChip(
                            w.en,
                            fuWhen == w.en,
                            { fuWhen = if (fuWhen == w.en) "" else w.en },
                            Modifier,
                            true,
                        )
                    }
                }
                Spacer(Modifier.size(10.dp))
                RxTextField(
                    value = fuNote,
                    onValueChange = { fuNote = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Note — e.g. come sooner if fever doesn't settle",
                )

                Spacer(Modifier.size(24.dp))
            }
        }

        // The action bar sits outside the scroll area, so Save and Cancel stay visible while the
        // form scrolls.
        Column(
            Modifier.fillMaxWidth().background(c.card).padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                if (isCompact) Modifier.fillMaxWidth()
                else Modifier.widthIn(max = 640.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RxButton(
                    text = "Cancel",
                    onClick = onCancel,
                    kind = RxButtonKind.Secondary,
                    size = RxButtonSize.Md,
                )
                // Save is enabled only with a non-blank name and at least one member.
                RxButton(
                    text = "Save group",
                    onClick = {
                        onSave(
                            draft.copy(
                                name = name.trim(),
                                nameBn = nameBn.trim(),
                                templateIds = memberIds.toList(),
                                followUpWhen = fuWhen,
                                followUpNote = fuNote.trim(),
                            )
                        )
                    },
                    kind = RxButtonKind.Primary,
                    size = RxButtonSize.Lg,
                    leadingIcon = Icons.Default.Check,
                    enabled = canSave,
                )
            }
        }
    }

    // The picker stays open across picks. Each add recomposes, so `atLimit` is refreshed before
    // the next pick.
    if (picking) {
        TemplatePickerSheet(
            templates = templates,
            selected = memberIds.toSet(),
            onPick = { t -> if (!atLimit) memberIds.add(t.id) },
            onDismiss = { picking = false },
        )
    }
}
