/*
 * Renders a full-screen editor for one template group. Compose state seeded from the draft holds
 * the name, the Bangla name, the follow-up choice and note, and an ordered list of member template
 * ids. Save copies those values back onto the draft and passes the result to onSave. Member rows
 * reorder or remove ids by their index in that list, and a bottom sheet toggles ids in or out,
 * capped at TemplateGroup.MAX_TEMPLATES. Ids with no match in the templates list are counted and
 * drawn as deleted rows, not dropped. Groups whose origin is DEFAULT get a banner that offers
 * Reset once the draft is marked edited.
 */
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
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import com.tn.rxindexapp.presentation.screens.builder.clinical.FuWhen
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.ui.graphics.Color
import com.tn.rxindexapp.domain.model.template.TemplateSection
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import com.tn.rxindexapp.ui.theme.RxColors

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
    // c is the theme colour set used by every block below. isCompact keeps the content full-width,
    // while the expanded layout caps the form and the footer at 640dp.
    val c = rxColors
    val isExpanded = rememberIsExpanded()
    val isCompact = !isExpanded

    // Every piece of editor state is keyed on draft.id. Opening a draft with a different id throws
    // away unsaved edits and reseeds from that draft. A new draft passed with the same id leaves
    // the in-progress edits as they are.
    var name by remember(draft.id) { mutableStateOf(draft.name) }
    var nameBn by remember(draft.id) { mutableStateOf(draft.nameBn) }
    var fuWhen by remember(draft.id) { mutableStateOf(draft.followUpWhen) }
    var fuNote by remember(draft.id) { mutableStateOf(draft.followUpNote) }
    // A snapshot state list, so add, remove and move operations recompose the rows. addAll copies
    // the ids into a new list, so the draft itself is not touched until Save builds a copy.
    val memberIds = remember(draft.id) {
        mutableStateListOf<String>().apply { addAll(draft.templateIds) }
    }
    // When true, the picker sheet at the bottom of this function is composed.
    var picking by remember(draft.id) { mutableStateOf(false) }
    // Only groups with DEFAULT origin show the banner with its Reset action.
    val isDefault = draft.origin == TemplateOrigin.DEFAULT

    // Maps each id to its template and is rebuilt only when a different templates list arrives. If
    // two templates share an id, associateBy keeps the last one.
    val tplById = remember(templates) { templates.associateBy { it.id } }
    // True once the list holds MAX_TEMPLATES ids or more. It disables the Add button, turns the
    // counter terra and makes the picker ignore new additions. Removing and reordering still work
    // at the limit.
    val atLimit = memberIds.size >= TemplateGroup.MAX_TEMPLATES
    // Save needs a name with at least one non-whitespace character and at least one member id. Ids
    // of deleted templates count as members, so a group made only of deleted references can still
    // be saved.
    val canSave = name.isNotBlank() && memberIds.isNotEmpty()
    // Member ids whose template no longer exists.
    val missing = memberIds.count { it !in tplById }

    // The outer column stacks the header, a weighted scrolling body and a fixed footer. The IME
    // inset has the navigation-bar inset subtracted, so only the part of the keyboard that rises
    // above that bar adds bottom padding.
    Column(
        Modifier
            .fillMaxSize()
            .background(c.bg)
            // Push content up when the IME opens.
            .windowInsetsPadding(WindowInsets.ime.exclude(WindowInsets.navigationBars)),
    ) {
        // A blank id is taken to mean a group that has not been saved yet, so the subtitle reads
        // "New group"; any other id reads "Edit group".
        TemplateScreenHead(
            title = "টেমপ্লেট গ্রুপ",
            sub = if (draft.id.isBlank()) "New group" else "Edit group",
            onBack = onCancel,
        )

        // weight(1f) gives the scrolling body all the height the header and footer leave, so the
        // footer stays pinned below it.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // In the expanded layout the 640dp-wide form is centred by the parent's
            // CenterHorizontally alignment.
            Column(
                if (isCompact) Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)
                else Modifier.widthIn(max = 640.dp).fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
            ) {
                if (isDefault) {
                    // draft.edited is passed as showReset, so the Reset link appears only on
                    // default groups that have been changed.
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
                // The counter shows the current count over the cap, for example "3/" followed by
                // MAX_TEMPLATES, and turns terra at the limit.
                TemplateLabel("Templates it applies", trailing = {
                    Text(
                        "${memberIds.size}/${TemplateGroup.MAX_TEMPLATES}",
                        color = if (atLimit) c.terra else c.ink3, fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                })
                // With no members, the empty card replaces both the rows and the Add button, and
                // tapping it opens the picker.
                if (memberIds.isEmpty()) {
                    EmptyMembers(onAdd = { picking = true })
                } else {
                    // Each row's callbacks capture its index i from this composition. A move is
                    // removeAt(i) and then add at the neighbour index. For example, moving up at i
                    // = 2 in [a, b, c] removes c and inserts it at 1, giving [a, c, b]. canMoveUp
                    // and canMoveDown keep i - 1 and i + 1 in range.
                    memberIds.forEachIndexed { i, tplId ->
                        MemberRow(
                            index = i,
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
                    // The button stays in place at the limit but is disabled and relabelled, so
                    // the picker cannot be opened from here when the group is full.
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
                // Pluralises by count: 1 gives "1 template in this group", and 2 gives "2
                // templates in this group".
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
                // Follow-up chips sit in one horizontally scrolling row, so a long FU_WHEN list
                // overflows sideways instead of wrapping.
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A chip counts as selected when fuWhen equals its en string. Tapping the
                    // selected chip sets fuWhen back to "" and tapping any other chip replaces it,
                    // so at most one option is ever chosen. For example, with fuWhen = "", tapping
                    // chip X gives X, and tapping X again gives "".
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
                // The note is free text. Only leading and trailing whitespace is removed, at save
                // time.
                RxTextField(
                    value = fuNote,
                    onValueChange = { fuNote = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Note — e.g. come sooner if fever doesn't settle",
                )

                Spacer(Modifier.size(24.dp))
            }
        }

        // The footer sits outside the scrolling body, so Cancel and Save stay visible however long
        // the form grows.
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
                // copy keeps the draft's id, origin and any other fields, and replaces only the
                // edited ones. The name, Bangla name and note are trimmed, so "  Fever " is saved
                // as "Fever". fuWhen is saved as chosen, and the member list is snapshotted with
                // toList so later edits to the state list cannot change the saved group.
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

    // The sheet gets a fresh Set of the member ids on each recomposition. onToggle removes an id
    // that is already present, or appends it at the end only while below the limit. At the limit,
    // tapping an unselected template does nothing, but deselecting still works.
    if (picking) {
        TemplatePickerSheet(
            templates = templates,
            selected = memberIds.toSet(),
            onToggle = { t -> if (t.id in memberIds) memberIds.remove(t.id) else if (!atLimit) memberIds.add(t.id) },
            onDismiss = { picking = false },
        )
    }
}

// ── Reset banner (rxIndex defaults only) ──────────────────────────────────
@Composable
private fun GroupDefaultBanner(showReset: Boolean, onReset: () -> Unit) {
    // The strip always shows the ownership note. The Reset link is drawn only when showReset is
    // true and calls onReset directly, with no confirmation.
    val c = rxColors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.greenLt)
            .border(1.dp, c.green100, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Info, contentDescription = null,
            modifier = Modifier.size(17.dp),
            tint = c.green)
        // weight(1f) lets the message take the free width and wrap, which pushes Reset to the end
        // of the row.
        Text("rxIndex group — saving keeps a copy that is yours.",
            modifier = Modifier.weight(1f),
            color = c.greenDk,
            fontSize = 12.5.sp, lineHeight = 18.sp)
        if (showReset) {
            Text("Reset", color = c.green,
                fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.clickable(onClick = onReset)
                    .padding(2.dp))
        }
    }
}

// ---------------------------------------------------------------------------
// Group editor — member rows
// ---------------------------------------------------------------------------

@Composable
private fun MemberRow(
    index: Int,
    template: ClinicalTemplate?,          // null = reference to a deleted template
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onRemove: () -> Unit
) {
    // A null template means the id matched no template in the lookup map. Such rows get a terra
    // border so they stand out from normal members.
    val c = rxColors
    val borderColor = if (template == null) c.terra else c.line

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(11.dp))
            .background(c.card)
            .border(1.5.dp, borderColor, RoundedCornerShape(11.dp))
            .padding(start = 4.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ── Reorder (up over down) ───────────────────────────────────────────
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The arrows stack vertically. The first row's up arrow and the last row's down arrow
            // are disabled through canMoveUp and canMoveDown.
            TemplateMoveButton(
                icon = Icons.Filled.KeyboardArrowUp,
                label = "Move up",
                enabled = canMoveUp,
                onClick = onMoveUp
            )
            TemplateMoveButton(
                icon = Icons.Filled.KeyboardArrowDown,
                label = "Move down",
                enabled = canMoveDown,
                onClick = onMoveDown
            )
        }

        // ── Position number ──────────────────────────────────────────────────
        Text(
            text = "${index + 1}",
            modifier = Modifier.width(16.dp),
            color = c.ink3,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )

        // ── Name / preview (or deleted placeholder) ──────────────────────────
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 3.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A deleted reference shows a placeholder title and note. The row still keeps its move
            // and remove controls, so it can be reordered or cleared.
            if (template == null) {
                Text(
                    text = "Deleted template",
                    color = c.terra,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = "Skipped when the group is applied",
                    modifier = Modifier.padding(top = 1.dp),
                    color = c.ink3,
                    fontSize = 12.5.sp
                )
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The section badge is placed before the name. The name is limited to one line
                    // with an ellipsis, so long names cannot push the remove button out of the
                    // row.
                    SectionBadge(template.section)
                    Text(
                        text = template.name,
                        color = c.ink,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // A hidden template shows a terra notice in place of its preview. Otherwise the
                // preview() items are joined with " · " and cut to one ellipsised line.
                Text(
                    text = if (template.hidden) "Hidden — skipped when the group is applied"
                           else template.preview().joinToString(" · "),
                    modifier = Modifier.padding(top = 2.dp),
                    color = if (template.hidden) c.terra else c.ink2,
                    fontSize = 12.5.sp,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }

        // ── Remove from group ────────────────────────────────────────────────
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onRemove),
            contentAlignment = Alignment.Center
        ) {
            // The 30dp clipped Box around this icon is the tap target. The icon carries the
            // accessibility label for removing the row.
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Remove from group",
                modifier = Modifier.size(16.dp),
                tint = c.ink3
            )
        }
    }
}

/**
 * Shows the section's tab text as a small pill on the paper colour. Both member rows and the
 * picker use it to mark which section a template belongs to.
 */
@Composable
private fun SectionBadge(section: TemplateSection) {
    val c = rxColors
    Text(
        section.tab,
        color = c.ink3,
        fontSize = 10.5.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .background(c.paper)
            .padding(horizontal = 5.dp, vertical = 2.dp),
    )
}

/**
 * Lists every template passed in, hidden ones included, in list order. A check mark and a green
 * border show current membership. Rows are keyed by id, and LazyColumn needs those keys to be
 * unique.
 */
@Composable
private fun TemplatePickerSheet(
    templates: List<ClinicalTemplate>,
    selected: Set<String>,
    onToggle: (ClinicalTemplate) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = rxColors
    // A swipe, an outside tap and the Done button all call onDismiss. Toggles take effect on the
    // member list the moment they happen, so closing the sheet never undoes them.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = c.bg) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .padding(start = 18.dp, end = 18.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Templates", color = c.ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
            // weight(1f) gives the list the height left between the title and the Done button, so
            // the button stays visible while the list scrolls.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(templates, key = { it.id }) { t ->
                    val on = t.id in selected
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(c.bg)
                            .border(
                                1.5.dp,
                                if (on) c.greenLine else c.line,
                                RoundedCornerShape(12.dp),
                            )
                            .clickable { onToggle(t) }
                            .padding(14.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        SectionBadge(t.section)
                        Text(
                            t.name,
                            color = c.ink,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.weight(1f),
                        )
                        if (on) {
                            Icon(
                                Icons.Filled.Check,
                                null,
                                tint = c.green,
                                modifier = Modifier.size(18.dp),
                            )
                        }
                    }
                }
            }
            // Done only closes the sheet, since every toggle has already been applied to the
            // member list.
            Button(
                onClick = onDismiss,
                colors = ButtonDefaults.buttonColors(c.ink, Color.White),
                shape = RoundedCornerShape(12.dp),
            ) { Text("Done", fontSize = 14.sp, fontWeight = FontWeight.ExtraBold) }
        }
    }
}

/**
 * The whole card is clickable and calls onAdd, which opens the picker when the group has no
 * members yet.
 */
@Composable
private fun EmptyMembers(onAdd: () -> Unit) {
    val c = rxColors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.5.dp, c.line2, RoundedCornerShape(12.dp))
            .clickable(onClick = onAdd)
            .padding(horizontal = 14.dp, vertical = 15.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Add, null, tint = c.green, modifier = Modifier.size(18.dp))
        Column(Modifier.weight(1f)) {
            Text("Choose the templates", color = c.ink2, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
            Text(
                "One from each section makes a whole visit",
                color = c.ink3,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}

// Content of the template picker sheet: a heading, a hint, a scrolling list of
// visible templates grouped by section, and a done button.
@Composable
private fun ColumnScope.TemplatePickerSheetContent(
    colors: RxColors,
    onDismiss: () -> Unit,
    templates: List<ClinicalTemplate>,
    selected: Set<String>,
    onToggle: (ClinicalTemplate) -> Unit,
) {
    // Walks TemplateSection.entries in declaration order. For each section it lists only the
    // templates that are not hidden, and it skips a section with nothing to show, so if only one
    // section has visible templates, one label appears. The list is capped at 420dp and scrolls
    // inside that height.
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp).padding(bottom = 28.dp)) {
        Text("Templates in this group", color = colors.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text("Pick one or more from any section. Editing a template later updates every group that uses it.",
            color = colors.ink2, fontSize = 12.5.sp, lineHeight = 18.sp, modifier = Modifier.padding(top = 4.dp, bottom = 14.dp))
        Column(Modifier.fillMaxWidth().heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
            TemplateSection.entries.forEach { s ->
                val rows = templates.filter { it.section == s && !it.hidden }
                if (rows.isNotEmpty()) {
                    TemplateLabel("${s.tab} · ${s.label}")
                    rows.forEach { t ->
                        val on = t.id in selected
                        // The selected state changes both the fill and the border: a green tint
                        // when the id is in selected, the card colour otherwise.
                        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(if (on) colors.greenLt else colors.card)
                            .border(1.dp, if (on) colors.green100 else colors.line, RoundedCornerShape(11.dp))
                            .clickable { onToggle(t) }.padding(horizontal = 12.dp, vertical = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                            // A 20dp checkbox-style square, filled green with a white check when
                            // selected and hollow with a line2 border when not.
                            Box(Modifier.size(20.dp).clip(RoundedCornerShape(6.dp)).background(if (on) colors.green else Color.Transparent)
                                .border(1.5.dp, if (on) colors.green else colors.line2, RoundedCornerShape(6.dp)), contentAlignment = Alignment.Center) {
                                if (on) Icon(Icons.Filled.Check, null, Modifier.size(13.dp), tint = Color.White)
                            }
                            Column(Modifier.weight(1f)) {
                                Text(t.name, color = colors.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                                // Each row shows the preview() items joined with " · " on one
                                // ellipsised line under the name.
                                Text(t.preview().joinToString(" · "), color = colors.ink3, fontSize = 11.5.sp, overflow = TextOverflow.Ellipsis,
                                    maxLines = 1, modifier = Modifier.padding(top = 1.dp))
                            }
                        }
                        Spacer(Modifier.size(7.dp))
                    }
                    Spacer(Modifier.size(6.dp))
                }
            }
        }
        Spacer(Modifier.size(10.dp))
        // The arguments are positional: label, click handler, modifier, kind and size. Done only
        // dismisses the sheet.
        RxButton("Done", onDismiss, Modifier.fillMaxWidth(), RxButtonKind.Primary, RxButtonSize.Md)
    }
}
