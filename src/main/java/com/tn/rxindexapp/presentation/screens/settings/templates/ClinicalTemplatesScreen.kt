/*
 * Shows one of three views, chosen by the view model's drafts: the group editor when a group draft
 * exists, else the template editor when a template draft exists, else the list of templates or
 * groups. The list tab switches between templates filtered by the chosen section and groups;
 * hidden items of both kinds are counted together and can be restored. Tapping a card sets local
 * state that opens an actions sheet, and hide, delete and reset go through viewModel.ask into the
 * confirm flow, which draws a ConfirmSheet that calls confirmPending. The template editor keeps
 * its own editable copies keyed on the draft id and hands the view model a copy of the draft on
 * save. A toast overlay is cleared after 2.2 seconds.
 */
package com.tn.rxindexapp.presentation.screens.settings.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import androidx.navigation.NavController
import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateGroup
import com.tn.rxindexapp.domain.model.template.TemplateMedicine
import com.tn.rxindexapp.domain.model.template.TemplateOrigin
import com.tn.rxindexapp.domain.model.template.TemplateSection
import com.tn.rxindexapp.domain.model.template.toTemplateMedicine
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.screens.builder.components.DosageTarget
import com.tn.rxindexapp.presentation.screens.builder.components.RxDosageEditor
import com.tn.rxindexapp.presentation.screens.settings.ConfirmSheet
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/**
 * Settings → Clinical templates: the templates of each section and the groups that apply several
 * at once. Tap a card for its actions; the editor takes over the screen while a draft is open.
 */
@Composable
fun ClinicalTemplatesScreen(
    navController: NavController,
    viewModel: ClinicalTemplatesViewModel = koinViewModel(),
) {
    val c = rxColors
    val templates by viewModel.templates.collectAsState()
    val groups by viewModel.groups.collectAsState()
    val tab by viewModel.tab.collectAsState()
    val section by viewModel.section.collectAsState()
    val draft by viewModel.draft.collectAsState()
    val groupDraft by viewModel.groupDraft.collectAsState()
    val confirm by viewModel.confirm.collectAsState()
    val hiddenOpen by viewModel.hiddenOpen.collectAsState()
    val toast by viewModel.toast.collectAsState()
    // rememberIsExpanded sets the width caps and padding here and makes the dosage editor a
    // dialog.
    val wide = rememberIsExpanded()

    // Which card's actions sheet is open is kept in local UI state, not in the view model, and is
    // cleared by the sheet's onDismiss.
    var actionsFor by remember { mutableStateOf<ClinicalTemplate?>(null) }
    var groupActionsFor by remember { mutableStateOf<TemplateGroup?>(null) }

    // Keyed on the toast, so a new message restarts the effect and cancels the previous wait; the
    // 2200 ms always counts from the latest message.
    LaunchedEffect(toast) {
        if (toast != null) {
            delay(2200)
            viewModel.consumeToast()
        }
    }

    Box(Modifier.fillMaxSize().background(c.bg)) {
        // Copied into locals because delegated `by` properties can't be smart cast, and the when
        // branches need the non-null draft.
        val editingGroup = groupDraft
        val editing = draft
        // A group draft takes priority over a template draft when both exist.
        when {
            editingGroup != null -> GroupEditor(
                draft = editingGroup,
                templates = templates.filter { !it.hidden },
                onCancel = viewModel::cancelGroupEdit,
                onSave = viewModel::saveGroup,
                onReset = { viewModel.ask(TemplateConfirm.OfGroup(TemplateConfirmKind.RESET, editingGroup)) },
            )
            editing != null -> TemplateEditor(editing, viewModel, navController, wide)
            else -> Column(Modifier.fillMaxSize()) {
                TemplateScreenHead(
                    bengali = "টেমপ্লেট",
                    title = "Clinical templates",
                    onBack = { navController.popBackStack() },
                    subtitle = "Ready-made lines for each part of a prescription",
                )
                Column(
                    Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // On wide screens the content is capped at 640 dp and padded 24 dp at the
                    // sides, otherwise it fills the width with 16 dp.
                    Column(
                        Modifier.then(if (wide) Modifier.widthIn(max = 640.dp) else Modifier).fillMaxWidth()
                            .padding(horizontal = if (wide) 24.dp else 16.dp).padding(top = 14.dp, bottom = 24.dp),
                    ) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // One chip per TemplateTab entry, in declaration order.
                            TemplateTab.entries.forEach { t -> RxChip(t.label, tab == t, { viewModel.selectTab(t) }) }
                        }
                        Spacer(Modifier.size(14.dp))
                        if (tab == TemplateTab.TEMPLATES) {
                            Row(
                                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(7.dp),
                            ) {
                                // Section chips scroll sideways, since all TemplateSection entries
                                // may not fit.
                                TemplateSection.entries.forEach { s ->
                                    RxChip(s.tab, section == s, { viewModel.selectSection(s) }, compact = true)
                                }
                            }
                            Spacer(Modifier.size(14.dp))
                            // Only visible templates of the selected section are listed and
                            // counted in the label.
                            val shown = templates.filter { it.section == section && !it.hidden }
                            TemplateLabel("${section.label} · ${shown.size}")
                            shown.forEach { t ->
                                TemplateCard(t.name, t.preview().joinToString(" · "), t.origin, t.edited) { actionsFor = t }
                                Spacer(Modifier.size(8.dp))
                            }
                            // A new template starts in the section currently selected.
                            RxButton("New template", { viewModel.startNew(section) }, Modifier.fillMaxWidth(),
                                kind = RxButtonKind.Secondary, leadingIcon = Icons.Filled.Add)
                        } else {
                            val shown = groups.filter { !it.hidden }
                            TemplateLabel("Groups · ${shown.size}")
                            shown.forEach { g ->
                                val names = g.resolve(templates).joinToString(" · ") { it.name }
                                TemplateCard(g.name, names.ifBlank { "No templates yet" }, g.origin, g.edited) { groupActionsFor = g }
                                Spacer(Modifier.size(8.dp))
                            }
                            RxButton("New group", viewModel::startNewGroup, Modifier.fillMaxWidth(),
                                kind = RxButtonKind.Secondary, leadingIcon = Icons.Filled.Add)
                        }
                        // Counts hidden templates and hidden groups together on either tab, so the
                        // hidden list shows both kinds whichever tab is open.
                        val hiddenCount = templates.count { it.hidden } + groups.count { it.hidden }
                        if (hiddenCount > 0) {
                            Text(
                                if (hiddenOpen) "Hide the hidden ones" else "Hidden · $hiddenCount",
                                Modifier.padding(top = 18.dp).clickable {
                                    // The same text toggles the hidden list open or closed.
                                    if (hiddenOpen) viewModel.closeHidden() else viewModel.openHidden()
                                },
                                color = c.green, fontSize = 13.5.sp, fontWeight = FontWeight.Bold,
                            )
                            if (hiddenOpen) {
                                // Hidden templates are listed first with their section tab as the
                                // kind, then hidden groups marked "Group".
                                templates.filter { it.hidden }.forEach { t ->
                                    HiddenRow(t.name, t.section.tab) { viewModel.restore(t) }
                                }
                                groups.filter { it.hidden }.forEach { g ->
                                    HiddenRow(g.name, "Group") { viewModel.restoreGroup(g) }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Drawn last in the Box, so the toast sits above the list and either editor.
        toast?.let {
            Text(
                it,
                Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp).clip(RoundedCornerShape(999.dp))
                    .background(c.ink).padding(horizontal = 18.dp, vertical = 11.dp),
                color = c.bg, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold,
            )
        }
    }

    // The subtitle counts "medicines" for the RX section and "lines" for others; Reset is offered
    // only for a default template that has been edited, otherwise onReset is null.
    actionsFor?.let { t ->
        TemplateActionsSheet(
            title = t.name,
            subtitle = "${t.section.label} · ${t.size} ${if (t.section == TemplateSection.RX) "medicines" else "lines"}",
            deletable = t.deletable,
            onEdit = { viewModel.edit(t) },
            onDuplicate = { viewModel.duplicate(t) },
            onHide = { viewModel.ask(TemplateConfirm.OfTemplate(TemplateConfirmKind.HIDE, t)) },
            onDelete = { viewModel.ask(TemplateConfirm.OfTemplate(TemplateConfirmKind.DELETE, t)) },
            onDismiss = { actionsFor = null },
            onReset = if (t.origin == TemplateOrigin.DEFAULT && t.edited) {
                { viewModel.ask(TemplateConfirm.OfTemplate(TemplateConfirmKind.RESET, t)) }
            } else null,
        )
    }
    // The group subtitle counts templateIds, with the same reset rule as templates.
    groupActionsFor?.let { g ->
        TemplateActionsSheet(
            title = g.name,
            subtitle = "Group · ${g.templateIds.size} templates",
            deletable = g.deletable,
            onEdit = { viewModel.editGroup(g) },
            onDuplicate = { viewModel.duplicateGroup(g) },
            onHide = { viewModel.ask(TemplateConfirm.OfGroup(TemplateConfirmKind.HIDE, g)) },
            onDelete = { viewModel.ask(TemplateConfirm.OfGroup(TemplateConfirmKind.DELETE, g)) },
            onDismiss = { groupActionsFor = null },
            onReset = if (g.origin == TemplateOrigin.DEFAULT && g.edited) {
                { viewModel.ask(TemplateConfirm.OfGroup(TemplateConfirmKind.RESET, g)) }
            } else null,
        )
    }
    // The name comes from whichever variant is pending, and the kind picks the sheet's text; all
    // three confirm through confirmPending and dismiss through dismissConfirm.
    confirm?.let { pending ->
        val name = when (pending) {
            is TemplateConfirm.OfTemplate -> pending.template.name
            is TemplateConfirm.OfGroup -> pending.group.name
        }
        when (pending.kind) {
            TemplateConfirmKind.HIDE -> ConfirmSheet(
                "Hide $name?", "It leaves the picker and waits under Hidden, where you can restore it.",
                "Hide", Icons.Filled.VisibilityOff, viewModel::confirmPending, viewModel::dismissConfirm,
                confirmKind = RxButtonKind.Dark,
            )
            // Delete keeps the sheet's default confirm style, while Hide and Reset use Dark.
            TemplateConfirmKind.DELETE -> ConfirmSheet(
                "Delete $name?", "This can't be undone.",
                "Delete", Icons.Filled.Delete, viewModel::confirmPending, viewModel::dismissConfirm,
            )
            TemplateConfirmKind.RESET -> ConfirmSheet(
                "Reset $name?", "Your edits are dropped and the rxIndex version comes back.",
                "Reset", Icons.Filled.Refresh, viewModel::confirmPending, viewModel::dismissConfirm,
                confirmKind = RxButtonKind.Dark,
            )
        }
    }
}

/**
 * A bordered card with the title, an origin tag and a two-line preview, all clickable as one.
 */
@Composable
private fun TemplateCard(title: String, preview: String, origin: TemplateOrigin, edited: Boolean, onClick: () -> Unit) {
    val c = rxColors
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(14.dp)).clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), color = c.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // OWN is checked first, so "Yours" shows even for an edited own template; the "edited"
            // tag applies only to default items.
            Text(
                when {
                    origin == TemplateOrigin.OWN -> "Yours"
                    edited -> "rxIndex · edited"
                    else -> "rxIndex"
                },
                color = c.ink3, fontSize = 11.5.sp,
            )
        }
        Text(preview, color = c.ink2, fontSize = 12.5.sp, lineHeight = 18.sp, maxLines = 2,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 3.dp))
    }
}

/**
 * One hidden item with its kind, its name taking the remaining width, and a Restore button.
 */
@Composable
private fun HiddenRow(title: String, kind: String, onRestore: () -> Unit) {
    val c = rxColors
    Row(
        Modifier.fillMaxWidth().padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(kind, color = c.ink3, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
        Text(title, Modifier.weight(1f), color = c.ink2, fontSize = 14.sp)
        RxButton("Restore", onRestore, kind = RxButtonKind.Ghost, size = RxButtonSize.Sm)
    }
}

// The editor of one template: name, Bangla name, then its lines (text sections) or medicines (Rx).
@Composable
private fun TemplateEditor(
    draft: ClinicalTemplate,
    viewModel: ClinicalTemplatesViewModel,
    navController: NavController,
    wide: Boolean,
) {
    // The editor for one template: name, Bangla name, then its lines (text sections) or medicines
    // (Rx).
    val c = rxColors
    // Every field is remembered with draft.id as the key, so opening a draft with a different id
    // resets them from that draft, while recomposition keeps what has been typed.
    var name by remember(draft.id) { mutableStateOf(draft.name) }
    var nameBn by remember(draft.id) { mutableStateOf(draft.nameBn) }
    // Text sections are edited as one block, one line per line of text.
    var text by remember(draft.id) { mutableStateOf(draft.lines.joinToString("\n")) }
    // A snapshot list copied from the draft, so reordering, adding and removing stay local until
    // Save.
    val medicines = remember(draft.id) { mutableStateListOf<TemplateMedicine>().apply { addAll(draft.medicines) } }
    var picking by remember(draft.id) { mutableStateOf(false) }
    // The medicine whose dose is being set: its index (-1 = a new one) and the medicine.
    var dosing by remember(draft.id) { mutableStateOf<Pair<Int, TemplateMedicine>?>(null) }
    val query by viewModel.medicineQuery.collectAsState()
    val results by viewModel.medicineResults.collectAsState()
    val isRx = draft.section == TemplateSection.RX
    // Lines are recomputed on every recomposition: split on newlines, trimmed, cut to
    // MAX_LINE_LENGTH, and empties dropped, e.g. "Rest\n\n  Fluids  " gives ["Rest", "Fluids"].
    val lines = text.split('\n').map { it.trim().take(ClinicalTemplate.MAX_LINE_LENGTH) }.filter { it.isNotEmpty() }
    // Saving needs a non-blank name plus at least one medicine for RX or at least one non-empty
    // line for other sections.
    val canSave = name.isNotBlank() && (if (isRx) medicines.isNotEmpty() else lines.isNotEmpty())

    Column(Modifier.fillMaxSize().background(c.bg)) {
        // A blank draft id marks a new template in the header.
        TemplateScreenHead(
            title = draft.section.label,
            sub = if (draft.id.isBlank()) "New template" else "Edit template",
            onBack = viewModel::cancelEdit,
        )
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                Modifier.then(if (wide) Modifier.widthIn(max = 640.dp) else Modifier).fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
            ) {
                TemplateLabel("Name")
                // Input is cut to MAX_NAME_LENGTH as it is typed, and the Bangla name below uses
                // the same cap.
                RxTextField(name, { name = it.take(ClinicalTemplate.MAX_NAME_LENGTH) }, Modifier.fillMaxWidth(),
                    placeholder = "e.g. Viral fever")
                Spacer(Modifier.size(12.dp))
                TemplateLabel("Bangla name · optional")
                RxTextField(nameBn, { nameBn = it.take(ClinicalTemplate.MAX_NAME_LENGTH) }, Modifier.fillMaxWidth(),
                    placeholder = "যেমন: ভাইরাল জ্বর")
                Spacer(Modifier.size(20.dp))
                if (isRx) {
                    TemplateLabel("Medicines", trailing = {
                        Text("${medicines.size}/${ClinicalTemplate.MAX_MEDICINES}", color = c.ink3, fontSize = 12.sp)
                    })
                    if (medicines.isEmpty()) {
                        NoMedicinesYet(onAdd = { picking = true })
                    } else {
                        // A move removes the item and inserts it at the neighbouring index;
                        // canMoveUp and canMoveDown keep that index in range.
                        medicines.forEachIndexed { i, m ->
                            TemplateMedicineRow(
                                index = i,
                                medicine = m,
                                canMoveUp = i > 0,
                                canMoveDown = i < medicines.lastIndex,
                                onEdit = { dosing = i to m },
                                onMoveUp = { medicines.add(i - 1, medicines.removeAt(i)) },
                                onMoveDown = { medicines.add(i + 1, medicines.removeAt(i)) },
                                onRemove = { medicines.removeAt(i) },
                            )
                            Spacer(Modifier.size(6.dp))
                        }
                        // Adding is disabled at MAX_MEDICINES; the empty-list button is never
                        // capped because an empty list is below the cap.
                        RxButton("Add medicine", { picking = true }, Modifier.fillMaxWidth(), kind = RxButtonKind.Secondary,
                            leadingIcon = Icons.Filled.Add, enabled = medicines.size < ClinicalTemplate.MAX_MEDICINES)
                    }
                } else {
                    // The counter shows how many lines are typed, which can exceed MAX_LINES, and
                    // Save keeps only the first MAX_LINES of them.
                    TemplateLabel("Lines · one per line", trailing = {
                        Text("${lines.size}/${ClinicalTemplate.MAX_LINES}", color = c.ink3, fontSize = 12.sp)
                    })
                    RxTextField(text, { text = it }, Modifier.fillMaxWidth(), placeholder = draft.section.hint,
                        singleLine = false, minLines = 5)
                }
            }
        }
        Row(
            Modifier.fillMaxWidth().background(c.card).padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
        ) {
            RxButton("Cancel", viewModel::cancelEdit, kind = RxButtonKind.Secondary)
            RxButton(
                "Save template",
                {
                    // Only the field for the draft's kind is replaced: RX keeps draft.lines and
                    // text sections keep draft.medicines; both names are trimmed.
                    viewModel.save(
                        draft.copy(
                            name = name.trim(),
                            nameBn = nameBn.trim(),
                            lines = if (isRx) draft.lines else lines.take(ClinicalTemplate.MAX_LINES),
                            medicines = if (isRx) medicines.toList() else draft.medicines,
                        )
                    )
                },
                size = RxButtonSize.Lg, leadingIcon = Icons.Filled.Check, enabled = canSave,
            )
        }
    }

    // Picking a listed medicine or typing a name closes the picker and opens the dosage editor for
    // a new medicine (index -1); dismissing clears the search query.
    if (picking) {
        MedicinePickerSheet(
            query = query,
            results = results,
            onQueryChange = viewModel::onMedicineQueryChange,
            onPick = { med: Medicine ->
                picking = false
                dosing = -1 to TemplateMedicine(
                    name = med.name, genericName = med.genericName, strength = med.strength,
                    form = med.form, medicineId = med.id,
                )
            },
            onOpenDetails = { med: Medicine -> navController.navigate(Screen.DrugDetails.createRoute(med.id)) },
            onTypeIn = { typed ->
                picking = false
                dosing = -1 to TemplateMedicine(name = typed)
            },
            onDismiss = { picking = false; viewModel.clearMedicineQuery() },
        )
    }
    // The medicine goes to RxDosageEditor as a prescription item and comes back through
    // toTemplateMedicine; index -1 appends, any other index replaces that entry, and the query is
    // cleared only on confirm.
    dosing?.let { (index, medicine) ->
        RxDosageEditor(
            target = DosageTarget(medicine.toPrescriptionItem(), isNew = index < 0),
            asDialog = wide,
            onConfirm = { item ->
                val set = item.toTemplateMedicine()
                if (index < 0) medicines.add(set) else medicines[index] = set
                dosing = null
                viewModel.clearMedicineQuery()
            },
            onDismiss = { dosing = null },
        )
    }
}
