/*
 * Draws the inline editors for the clinical sections of the builder screen: entry lists, quick-add
 * chips, template pickers, vitals, follow-up and template groups. Typed text goes through
 * RawLineField into ClinDraft, which splits it into entries and hands each to the caller's onAdd;
 * existing entries come back as ClinChip pills laid out by ClinLines, which report edits and
 * removals by list index. The caller keeps the entry data and passes it back in as parameters
 * after each callback, while dialog, sheet and edit-mode flags live in local remember state.
 * Follow-up dates move between the date picker and the model as ISO strings, converted through UTC
 * millisecond helpers.
 */
package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.focus.FocusState
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.SelectableDates
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.material.icons.filled.Add
import androidx.compose.ui.graphics.Color
import com.tn.rxindexapp.ui.theme.DmSans
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.window.Dialog
import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import com.tn.rxindexapp.domain.model.Vitals
import com.tn.rxindexapp.ui.components.RxTextField
import androidx.compose.material.icons.filled.Event
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import com.tn.rxindexapp.domain.model.FollowUp
import androidx.compose.foundation.horizontalScroll
import com.tn.rxindexapp.domain.model.template.TemplateGroup
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.MutableState
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.theme.RxColors
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePickerState

/**
 * Allowed dates for the follow-up picker: dates from today onward and years from the
 * current year onward.
 */
private val FollowUpDates = object : SelectableDates {
    // Compares the candidate day's UTC millis with todayUtcMillis(), so today stays selectable and
    // every earlier day is greyed out in the picker.
    override fun isSelectableDate(utcTimeMillis: Long): Boolean = utcTimeMillis >= todayUtcMillis()
    // Years before currentYear() are left out of the picker's year list; days inside later years
    // are still filtered by isSelectableDate.
    override fun isSelectableYear(year: Int): Boolean = year >= currentYear()
}

// ───────────────────────── Shared editors ─────────────────────────

/**
 * A minimal single-line free-text field without material chrome.
 *
 * - Enter (hardware or IME Done) → [onCommit].
 * - Escape → [onCancel].
 * - [commitOnBlur] decides whether losing focus commits the value.
 */
@Composable
private fun RawLineField(
    value: String,
    onValueChange: (String) -> Unit,
    onCommit: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    placeholder: String = "",
    commitOnBlur: Boolean = true,
) {
    val c = rxColors
    val keyboard = LocalSoftwareKeyboardController.current
    // Holds whether the field was focused at the last focus report, so rawLineFieldOnFocus can
    // tell a real loss of focus from the unfocused state reported when the modifier first
    // attaches.
    val hadFocus = remember { mutableStateOf(false) }

    // The field is fully controlled: it shows value and reports each edit through onValueChange,
    // so the caller must write the new text back or typing appears to do nothing.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true,
        textStyle = TextStyle(fontSize = 15.sp, color = c.ink),
        cursorBrush = SolidColor(c.green),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
        // Hardware-keyboard Enter/Escape are handled through onPreviewKeyEvent below.
        keyboardActions = remember(onCommit, keyboard) { KeyboardActions(onDone = { rawLineFieldOnDone(onCommit, keyboard, this) }) },
        modifier = modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged(remember(commitOnBlur, onCommit) { { state -> rawLineFieldOnFocus(commitOnBlur, onCommit, hadFocus, state) } })
            .onPreviewKeyEvent(remember(onCancel, onCommit) {
                {
                    // Only KeyDown is acted on, so one press commits or cancels once instead of on
                    // both down and up. Returning true consumes the key so the field never
                    // receives it; any other key, and every KeyUp, returns false and goes on to
                    // normal editing.
                    if (it.type == KeyEventType.KeyDown) when (it.key) {
                        Key.Enter, Key.NumPadEnter -> { onCommit(); true }
                        // ClinChip uses Escape to restore the original text and leave edit mode,
                        // and ClinDraft uses it to empty the field.
                        Key.Escape -> { onCancel(); true }
                        else -> false
                    } else false
                }
            }),
        decorationBox = { inner -> rawLineFieldContent(value, placeholder, c, inner) },
    )
}

/**
 * A single clinical entry chip that switches between an inline editor and a
 * read-only label.
 */
@Composable
private fun ClinChip(text: String, onChange: (String) -> Unit, onDelete: () -> Unit) {
    val c = rxColors
    // Keyed to nothing, so edit mode survives changes to text and starts off only when the chip
    // first enters composition.
    var editing by remember { mutableStateOf(false) }
    // Keyed to text, so when the line changes from outside, the draft is rebuilt from the new
    // value and any half-typed edit is dropped.
    var draft by remember(text) { mutableStateOf(text) }
    val fr = remember { FocusRequester() }

    // An emptied draft removes the chip; otherwise the edited text is reported.
    fun commit() {
        // A commit that arrives once editing is already false, for example from both Enter and the
        // blur handler in one edit, returns here, so onChange or onDelete fire at most once per
        // edit.
        if (!editing) return
        val value = draft.trim()
        // Worked cases with text "Fever": draft "  fever  " gives "fever", which differs, so
        // onChange("fever"); draft "   " gives "" and onDelete; draft " Fever " matches text, so
        // nothing is reported but edit mode still ends.
        if (value.isEmpty()) onDelete() else if (value != text) onChange(value)
        editing = false
    }

    if (editing) {
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(999.dp))
                .background(c.card)
                .border(1.5.dp, c.green, RoundedCornerShape(999.dp))
                .padding(start = 12.dp, end = 8.dp, top = 7.dp, bottom = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The draft stays local until commit; Escape throws it away by copying text back and
            // leaving edit mode without reporting anything.
            RawLineField(draft, { draft = it }, { commit() }, modifier = Modifier.weight(1f), focusRequester = fr, onCancel = { draft = text; editing = false })
            // Runs when the editing branch enters composition, so the cursor lands in the field
            // right after a tap on the label or the pencil.
            LaunchedEffect(Unit) { fr.requestFocus() }
            // The check icon runs the same commit as Enter and blur, so all three end an edit the
            // same way.
            Icon(Icons.Filled.Check, "Save", tint = c.green, modifier = Modifier.size(17.dp).clickable { commit() })
        }
    } else {
        // Single row — tap to edit; separate edit icon opens inline editor; × deletes.
        Row(
            Modifier.clip(RoundedCornerShape(999.dp))
                .background(c.greenLt)
                .border(1.dp, c.green100, RoundedCornerShape(999.dp))
                .padding(start = 13.dp, end = 8.dp, top = 7.dp, bottom = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The label and the pencil both reseed draft from the current text before opening the
            // editor, so the editor always starts from the shown value.
            Text(
                text,
                Modifier.clickable { draft = text; editing = true },
                color = c.green, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold,
            )
            Icon(
                Icons.Filled.Edit, "Edit",
                tint = c.green,
                modifier = Modifier.size(14.dp).clickable { draft = text; editing = true },
            )
            // Delete is reported at once, with no confirm step and no trip through edit mode.
            Icon(Icons.Filled.Close, "Delete", tint = c.green, modifier = Modifier.size(15.dp).clickable(onClick = onDelete))
        }
    }
}

// Lays out the clinical lines in a wrapping row that scrolls vertically once it exceeds maxHeight.
@Composable
fun ClinLines(
    lines: List<String>, onSet:(Int,String)->Unit, onRemove:(Int)->Unit,
    modifier:Modifier=Modifier, maxHeight: Dp = 150.dp
){
    // Nothing at all is drawn for an empty list, so callers can place this without checking first.
    if (lines.isEmpty()) return
    // heightIn caps the wrap area at maxHeight (150 dp by default) and verticalScroll lets rows
    // past the cap scroll inside it; below the cap the area is only as tall as its rows.
    val scroll = rememberScrollState()
    // Each chip reports with its position in lines, so the caller's onSet and onRemove must index
    // the same list, in the same order, that was passed in.
    FlowRow(
        modifier.fillMaxWidth().heightIn(max=maxHeight).verticalScroll(scroll),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalArrangement   = Arrangement.spacedBy(7.dp)
    ){ lines.forEachIndexed{ idx,txt ->
        ClinLine(txt, onSet={onSet(idx,it)}, onRemove={onRemove(idx)})
    }}
}

/**
 * Text entry line with an add button and a row of suggestion chips. Suggestions
 * come from [suggestProvider] when given, otherwise from [suggestions] filtered
 * locally. Tapping a chip adds it, same as typing + the add button.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ClinDraft(
    placeholder: String,
    onAdd: (String) -> Unit,
    modifier: Modifier = Modifier,
    suggestions: List<String> = emptyList(),
    /** When non-null, supplies the suggestions for the trimmed query instead of [suggestions]. */
    suggestProvider: ((String) -> List<String>)? = null,
    /** Called whenever the entered text changes. */
    onQueryChange: (String) -> Unit = {},
) {
    val c = rxColors
    // The typed text lives only here; the caller sees it through onQueryChange and gets entries
    // through onAdd.
    var text by remember { mutableStateOf("") }
    val fr = remember { FocusRequester() }
    // Recomputed when the text, the static list or the provider lambda changes. Example with
    // suggestions ["Paracetamol", "para", "Pantoprazole"] and text " para ": q is "para",
    // "Paracetamol" matches, "para" is dropped as equal to the query ignoring case, "Pantoprazole"
    // does not contain it. At most six matches are kept.
    val matches = remember(text, suggestions, suggestProvider) {
        val q = text.trim()
        if (q.isEmpty()) emptyList()
        else if (suggestProvider != null) suggestProvider(q).filter { !it.equals(q, true) }.take(6)
        else suggestions.filter { it.contains(q, true) && !it.equals(q, true) }.take(6)
    }

    // Every change to the text goes through here, so the caller's onQueryChange always sees the
    // same value as the field.
    fun update(value: String) { text = value; onQueryChange(value) }
    fun commit(s: String = text) {
        // Example: "fever; cough\nvomiting" becomes three onAdd calls, "fever", "cough",
        // "vomiting", in that order, then the field is cleared.
        val items = DelimSplit(s)
        // Input made only of separators or spaces gives an empty list, so nothing is added and the
        // field keeps its text.
        if (items.isNotEmpty()) { items.forEach(onAdd); update("") }
    }

    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the input box take all width left over after the fixed 42 dp add
            // button.
            Row(
                Modifier.weight(1f)
                    .clip(RoundedCornerShape(11.dp)).background(c.card)
                    .border(1.5.dp, c.line2, RoundedCornerShape(11.dp)).padding(horizontal = 13.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // commitOnBlur keeps its default of true here, so moving focus away from the field
                // adds whatever was typed, as Enter would.
                RawLineField(
                    value = text,
                    onValueChange = { update(it) },
                    onCommit = { commit() },
                    onCancel = { update("") },
                    modifier = Modifier.fillMaxWidth(),
                    focusRequester = fr,
                    placeholder = placeholder,
                )
            }
            // The add button runs the same commit as Enter, so typed text goes through DelimSplit
            // either way.
            Box(
                Modifier.size(42.dp).clip(RoundedCornerShape(11.dp)).background(c.green)
                    .clickable { commit() },
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Add, "Add", tint = Color.White, modifier = Modifier.size(21.dp)) }
        }
        // The suggestion row appears only while the trimmed query is non-empty and at least one
        // suggestion passes the filter.
        if (matches.isNotEmpty()) {
            FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                matches.forEach { m ->
                    Box(
                        Modifier.clip(RoundedCornerShape(8.dp)).background(c.brandMuted).clickable {
                            // A tapped suggestion is added whole, without DelimSplit; text and the
                            // caller's query are then both cleared to "".
                            onAdd(m); text = ""; onQueryChange("")
                        }.padding(vertical = 6.dp, horizontal = 10.dp),
                    ) { Text("+ $m", style = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = c.brandLight, fontFamily = DmSans)) }
                }
            }
        }
    }
}

/** ClinDraft with a static suggestion list. */
@Composable
fun ClinDraftStatic(placeholder: String, suggestions: List<String>, modifier: Modifier = Modifier, onAdd: (String) -> Unit, onPairAdd: ((String, String) -> Unit)? = null, onUpdate: ((String) -> Unit)? = null) {
    // With onPairAdd set, each item goes through addEntryOrPair. Without it, items go straight to
    // onAdd and onUpdate is never used.
    ClinDraft(placeholder = placeholder, suggestions = suggestions, modifier = modifier, onAdd = { f -> if (onPairAdd != null) addEntryOrPair(f, false, onAdd, onPairAdd, onUpdate) else onAdd(f) })
}

/** Quick-add suggestion chips — lines already added are marked and removed on tap. */
@Composable
fun ClinQuick(
    id: ClinId, lines: List<String>, bengali: Boolean, onAdd: (String) -> Unit, onRemove: (String) -> Unit,
    modifier: Modifier = Modifier, override: List<String> = emptyList(),
) {
    // override wins when it has any labels. Otherwise, if CLIN_QUICK has no entry for id, the
    // function returns before drawing anything.
    val labels = if (override.isNotEmpty()) override
                 else CLIN_QUICK[id]?.map { it.label(bengali) } ?: return
    // An entry with an empty label list also draws nothing.
    if (labels.isEmpty()) return
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        // A leading "✕ " is stripped from each label before it is compared or reported, so the
        // prefix never reaches onAdd or onRemove.
        labels.forEach { chipRaw ->
            val chip = chipRaw.removePrefix("✕ ")
            // A chip counts as added only on an exact, case-sensitive match with an existing line.
            val added = lines.any { it == chip }
            val c = rxColors
            // Tapping toggles: an added chip calls onRemove with the bare label, any other chip
            // calls onAdd.
            Box(
                Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (added) c.emeraldLt else c.cream)
                    .then(Modifier
                        .border(1.dp, if (added) c.emerald.copy(alpha = 0.35f) else c.border, RoundedCornerShape(999.dp))
                        .let { m -> m.clickable { if (added) onRemove(chip) else onAdd(chip) } })
                    .padding(horizontal = 11.dp, vertical = 6.dp),
            ) {
                // The prefix shown follows the added state, not the raw label, so a label stored
                // with "✕ " still shows "＋ " until it is added.
                Text("${if (added) "✕ " else "＋ "}$chip", fontSize = 12.sp, fontWeight = FontWeight.Medium,
                    color = if (added) c.emerald else c.ink60)
            }
        }
    }
}

/** "Templates" button — opens a dialog that inserts a saved [ClinicalTemplate] into the editor.
 *  Shown only when there are templates. */
@Composable
fun ClinTemplatesMenu(
    id: ClinId, templates: List<ClinicalTemplate>, bengali: Boolean,
    onPick: (ClinicalTemplate) -> Unit, modifier: Modifier = Modifier,
) {
    // With no templates neither the button nor the dialog is composed.
    if (templates.isEmpty()) return
    val c = rxColors
    // Local to this button; the dialog exists only while it is true.
    var open by remember { mutableStateOf(false) }
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(9.dp))
            .background(c.goldLt)
            .clickable { open = true }
            .padding(horizontal = 9.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // The icon and the label share the same fixed colour instead of a theme value.
        Icon(Icons.Filled.AutoAwesome, null, Modifier.size(15.dp), tint = Color(0xFF9C7308))
        Text(
            if (bengali) "টেমপ্লেট" else "Templates",
            fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF9C7308),
        )
    }
    if (open) {
        // One dismiss action is shared by the outside tap, the header ✕, each template row and the
        // Close box, so they all end by setting open to false.
        val onDismiss = { open = false }
        // Rounded-16 card.
        Dialog(onDismissRequest = onDismiss) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .widthIn(max = 430.dp)
                    .fillMaxWidth()
                    .graphicsLayer {
                        // Shadow, shape and clipping are set together on the graphics layer so the
                        // shadow follows the 16 dp corners and the content is cut to them.
                        shadowElevation = 24.dp.toPx(); shape = RoundedCornerShape(16.dp); clip = true
                    }
                    .background(c.card, RoundedCornerShape(16.dp))
                    .border(0.5.dp, c.border.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Header: icon + title + ✕
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Icon and section word come from the single TemplateDialogMarker entry.
                    Icon(TemplateDialogMarker.CX.icon, null, Modifier.size(18.dp), tint = c.gold)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        if (bengali) "চেম্বার টেমপ্লেট" else "Chamber Templates",
                        style = MaterialTheme.typography.titleMedium, color = c.ink,
                        fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f),
                    )
                    Icon(Icons.Filled.Close, null, Modifier.size(18.dp).clickable { onDismiss() }, tint = c.ink25)
                }
                // The subtitle names the section from the same marker, in the language chosen by
                // bengali.
                Text(
                    if (bengali) "ক্লিক করুন ${TemplateDialogMarker.CX.bn} এনোটেশনে যোগ করতে" else "Click to add to ${TemplateDialogMarker.CX.en} annotation",
                    style = MaterialTheme.typography.bodySmall, color = c.ink40,
                )
                // Each row below calls onPick with its template and then closes the dialog, so one
                // tap inserts exactly one template.
                HorizontalDivider(color = c.border.copy(alpha = 0.3f))
                // Template list — emerald-tinted rows
                templates.forEach { t ->
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(c.emeraldLt)
                            .clickable { onPick(t); onDismiss() }
                            .border(1.dp, c.emerald.copy(alpha = 0.12f), RoundedCornerShape(10.dp))
                            .padding(12.dp, 10.dp),
                    ) {
                        Text(t.title(bengali), fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = c.emerald)
                        Spacer(Modifier.height(3.dp))
                        // The preview pieces are joined with " · " and cut to two lines with an
                        // ellipsis.
                        Text(
                            t.preview(bengali).joinToString(" · "),
                            fontSize = 12.sp, color = c.ink40, lineHeight = 18.sp,
                            maxLines = 2, overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                Spacer(Modifier.height(6.dp))
                // Close only dismisses; it never calls onPick.
                Box(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(c.emeraldLt)
                        .clickable { onDismiss() }.padding(12.dp, 9.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(if (bengali) "বন্ধ" else "Close", color = c.emerald, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                }
            }
        }
    }
}

// ── Template sheet ─────────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClinTemplateSheet(
    id: ClinId,
    templates: List<ClinicalTemplate>,
    bengali: Boolean,
    onPick: (ClinicalTemplate) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = rxColors
    // With skipPartiallyExpanded false the sheet may rest at a partial height before the user
    // drags it fully open.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = c.bg,
    ) {
        // showClose adds a ✕ in the header; the list calls onPick and then onDismiss for a picked
        // template, so the sheet closes after a pick.
        ClinTemplateList(id, templates, bengali, onPick, onDismiss, Modifier, showClose = true)
    }
}

// ── Template list ──────────────────────────────────────────────────────────────

@Composable
private fun ClinTemplateList(
    id: ClinId, templates: List<ClinicalTemplate>, bengali: Boolean,
    onPick: (ClinicalTemplate) -> Unit, onDismiss: () -> Unit,
    modifier: Modifier, showClose: Boolean = false,
) {
    val c = rxColors
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(9.dp)) {
        // Header
        Row(Modifier.fillMaxWidth().padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // The header takes its section name from clinSection(id), choosing bn or label by
            // language.
            Text(
                if (bengali) "${clinSection(id).bn} — টেমপ্লেট" else "${clinSection(id).label} — templates",
                Modifier.weight(1f), color = c.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            )
            // The ✕ is drawn only when asked for, and it calls onDismiss without picking anything.
            if (showClose) {
                Icon(
                    Icons.Filled.Close, contentDescription = "Close",
                    modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onDismiss)
                        .padding(4.dp).size(20.dp),
                    tint = c.ink2,
                )
            }
        }
        // weight(1f) gives the list the height left under the header, so a long list scrolls
        // inside the column and the header stays in place.
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            // Each item's click picks that template and dismisses, in that order.
            items(templates) { tpl ->
                ClinTemplateItem(tpl, c, bengali) { onPick(tpl); onDismiss() }
            }
        }
    }
}

// Vitals summary: a header with an edit toggle, the input fields while editing,
// or the recorded values otherwise.
@Composable
fun VitalsStrip(
    vitals: Vitals,
    onSet: (key: String, value: String) -> Unit,
    modifier: Modifier = Modifier,
    from: String = "",
) {
    val c = rxColors
    // Auto-open the editor when nothing has been recorded yet. Always toggleable
    // so a first value can be added or an existing one corrected.
    var editing by remember { mutableStateOf(vitals.isEmpty()) }

    // The column holds the header first, then either the input row or the read-only values, chosen
    // by editing.
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {

        // Header row: title + single edit/done toggle (no per-field pencils)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Column {
                Text("VITALS", color = c.ink2, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                // The source line under the title appears only when from has non-space text.
                if (from.isNotBlank()) {
                    Text(
                        from, color = c.ink3, fontSize = 10.5.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
            // The toggle only flips local edit mode; values already reach the caller on every
            // keystroke through onSet, so Done has nothing left to save.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(c.paper)
                    .clickable { editing = !editing }
                    .padding(horizontal = 9.dp, vertical = 5.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                Icon(
                    imageVector = if (editing) Icons.Filled.Check else Icons.Filled.Edit,
                    contentDescription = null,
                    tint = c.green,
                    modifier = Modifier.size(14.dp),
                )
                Text(
                    text = if (editing) "Done" else "Edit",
                    color = c.green, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
                )
            }
        }

        // Edit mode shows an input for every vital field, whether or not it has a value.
        if (editing) {
            // Compact inline inputs, with the unit shown in each field's label.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each entry of VITAL_FIELDS gets an equal-width column.
                VITAL_FIELDS.forEach { f ->
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                    ) {
                        Text(
                            "${f.label} (${f.unit})",
                            color = c.ink3, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold,
                        )
                        // The shown value is read back from vitals, so the caller must update
                        // vitals after onSet or the field will not change. Only the "bp" field
                        // gets a text keyboard; every other field gets a number keyboard.
                        RxTextField(
                            value = vitals.value(f.key),
                            onValueChange = { onSet(f.key, it) },
                            placeholder = f.placeholder,
                            keyboardType = if (f.key == "bp") KeyboardType.Text else KeyboardType.Number,
                            fontSize = 14.sp,
                        )
                    }
                }
            }
        } else {
            // Read-only pills for recorded values only
            val present = VITAL_FIELDS.filter { vitals.value(it.key).isNotBlank() }
            // Read-only mode lists only fields whose value is not blank; with none, a single
            // placeholder line is shown.
            if (present.isEmpty()) {
                Text("No vitals recorded", color = c.ink3, fontSize = 13.sp)
            } else {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                ) {
                    present.forEach { f ->
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(c.paper)
                                .padding(horizontal = 10.dp, vertical = 5.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "${f.label} ", color = c.ink3, fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // trim drops the trailing space when the unit is empty; value "98"
                            // with unit "" shows "98".
                            Text(
                                "${vitals.value(f.key)} ${f.unit}".trim(),
                                color = c.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Follow-up editor: preset chips and a date chip in a wrapping row, a return-date line when
 * fuReturnDate gives one, and a note field. The date chip opens a picker dialog that sends ISO
 * dates through onSetDate; preset choices go through onSetWhen.
 */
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
    // Plain MutableState rather than a delegated var so it can be handed to
    // followUpEditorFlowContent, which opens the picker by setting it.
    val pickerOpen = remember { mutableStateOf(false) }
    // Takes the Bengali text first and the English text second; every call below keeps that order.
    fun inLanguage(bn: String, en: String) = if (bengali) bn else en
    // True while a custom date is set: the date chip then shows it, and the picker offers Clear.
    val customDate = followUp.date.isNotBlank()
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            // The preset chips and the date chip read followUp directly, so their selection
            // follows whatever the caller stores.
            followUpEditorFlowContent(customDate, followUp, bengali, onSetWhen, pickerOpen)
        }
        // The return line shows only when fuReturnDate gives a non-blank string.
        val returnBy = fuReturnDate(followUp)
        if (returnBy.isNotBlank()) {
            Row(
                Modifier
                    .clip(RoundedCornerShape(9.dp))
                    .background(c.greenLt)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Icon(Icons.Filled.Event, null, Modifier.size(15.dp), tint = c.green)
                // The text shown depends on bengali; either way it ends with the same returnBy
                // string.
                Text(
                    if (bengali) "\u09b8\u09ae\u09cd\u09ad\u09be\u09ac\u09cd\u09af \u09a4\u09be\u09b0\u09bf\u0996: $returnBy" else "Return by $returnBy",
                    color = c.green, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // Positional arguments are value, change handler, modifier and placeholder; the note
        // reaches onSetNote on every keystroke.
        RxTextField(
            followUp.note, onSetNote, Modifier,
            if (bengali) "\u09a8\u09cb\u099f (\u0990\u099a\u09cd\u099b\u09bf\u0995)" else "Note (optional)",
            fontSize = 14.sp,
        )
    }

    // The picker state is created inside this branch, so each opening starts fresh from the stored
    // date.
    if (pickerOpen.value) {
        // Opens on the stored custom date; a blank or unreadable date makes utcMillisFromIso give
        // null, and the picker starts on today.
        val state = rememberDatePickerState(
            initialSelectedDateMillis = utcMillisFromIso(followUp.date) ?: todayUtcMillis(),
            selectableDates = FollowUpDates,
        )
        DatePickerDialog(
            onDismissRequest = { pickerOpen.value = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { millis ->
                        val iso = isoFromUtcMillis(millis)
                        // The picked day is compared with today as ISO strings; an earlier day is
                        // not stored, and the dialog closes either way.
                        if (iso >= todayIso()) onSetDate(iso)
                    }
                    pickerOpen.value = false
                }) { Text(inLanguage("OK", "OK")) }
            },
            dismissButton = {
                Row {
                    // Clear is offered only when a custom date exists. Sending an empty date hands
                    // selection back to the preset chips.
                    if (customDate) {
                        // An empty date hands selection back to the preset chips.
                        TextButton(onClick = { onSetDate(""); pickerOpen.value = false }) {
                            Text(inLanguage("অপসারণ", "Clear"))
                        }
                    }
                    // Cancel only closes the dialog and leaves the stored date unchanged.
                    TextButton(onClick = { pickerOpen.value = false }) { Text(inLanguage("বাতিল", "Cancel")) }
                }
            },
        ) { DatePicker(state = state) }
    }
}

/**
 * Shows a label and one row of template-group chips followed by a Clear chip and an optional
 * trailing slot. Chips wrap onto several lines when wrap is set, and otherwise stay on one line
 * that scrolls sideways.
 */
@Composable
fun GroupRow(
    bengali: Boolean,
    groups: List<TemplateGroup>,
    onApply: (TemplateGroup) -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
    labelTrailing: (@Composable () -> Unit)? = null,
    rowTrailing: (@Composable () -> Unit)? = null,
    wrap: Boolean = false
) {
    val c = rxColors
    // The label is chosen once and used in both header layouts below.
    val label = if (bengali) "টেমপ্লেট গ্রুপ" else "Template groups"
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // With a trailing item, the label gets weight(1f) so it pushes the item to the far end;
        // without one, the label is drawn alone.
        if (labelTrailing != null) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(label, color = c.ink3, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                labelTrailing()
            }
        } else {
            Text(label, color = c.ink3, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
        // With wrap on, items align to the top so Clear stays level with the first line of chips
        // instead of centring against the whole block.
        Row(
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = if (wrap) Alignment.Top else Alignment.CenterVertically
        ) {
            // Shared chip set for both layouts (wrapped vs horizontal scroll).
            val chips: @Composable () -> Unit = {
                groups.forEach { g ->
                    val name = if (bengali && !g.nameBn.isNullOrEmpty()) g.nameBn else g.name
                    // The Bengali name is used only when bengali is on and nameBn is neither null
                    // nor empty; every other case shows name.
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .border(1.dp, c.line2, RoundedCornerShape(10.dp))
                            .background(c.bgPop)
                            .clickable { onApply(g) }
                            .padding(horizontal = 12.dp, vertical = 7.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            name,
                            color = c.ink,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
            // Both branches give the chips weight(1f), so Clear and the trailing slot always keep
            // their place at the end of the row.
            if (wrap) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                    modifier = Modifier.weight(1f)
                ) { chips() }
            } else {
                // The scroll state is remembered here, so the sideways offset is kept across
                // recompositions while the chips stay in this branch.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState())
                ) { chips() }
            }
            // Clear is always drawn, even when groups is empty, and only calls onClear.
            Box(
                Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .border(1.dp, c.line2, RoundedCornerShape(10.dp))
                    .clickable { onClear() }
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    if (bengali) "মুছুন" else "Clear",
                    color = c.ink3,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // Optional trailing slot at the end of the chip row.
            rowTrailing?.invoke()
        }
    }
}

// Suggestion chips under the draft field; tapping one adds it.
@Composable
private fun FlowRowScope.clinDraftMatches(
    matches: List<String>,
    c: com.tn.rxindexapp.ui.theme.RxColors,
    onAdd: (String) -> Unit,
    onQueryChange: (String) -> Unit,
    text: androidx.compose.runtime.MutableState<String>,
) {
    // Each match becomes a pill; a tap goes through clinDraftPickMatch, which trims it, passes it
    // to onAdd and clears both the text and the caller's query.
    matches.forEach { s ->
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(c.card)
                .border(1.dp, c.line2, RoundedCornerShape(999.dp))
                .clickable { clinDraftPickMatch(s, onAdd, text, onQueryChange) }
                .padding(start = 10.dp, end = 12.dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Icon(Icons.Filled.Add, null, modifier = Modifier.size(13.dp), tint = c.green)
            Text(s, fontSize = 13.sp, color = c.ink, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * Toggle chips for quick-add labels: a label already in lines, by exact match, is drawn selected
 * and tapping it calls onRemove, while any other label calls onAdd.
 */
@Composable
private fun FlowRowScope.clinQuickChips(
    labels: List<String>,
    lines: List<String>,
    onRemove: (String) -> Unit,
    onAdd: (String) -> Unit,
) {
    labels.forEach { l ->
        val on = l in lines
        com.tn.rxindexapp.ui.components.RxChip(l, on, onClick = { if (on) onRemove(l) else onAdd(l) }, compact = true)
    }
}

/**
 * Writes the new text into the state holder and then tells the caller, in that order, so both
 * always see the same value; clinDraftCommit calls it with "" to clear.
 */
private fun clinDraftUpdate(
    onQueryChange: (String) -> Unit,
    text: MutableState<String>,
    value: String,
) {
    text.value = value
    onQueryChange(value)
}

// Adds the trimmed text (the current field text by default) and clears the field.
private fun clinDraftCommit(
    onAdd: (String) -> Unit,
    text: MutableState<String>,
    onQueryChange: (String) -> Unit,
    value: String = text.value,
) {
    // Whitespace-only input is dropped and leaves the field as it is. Example: "  cough " gives
    // onAdd("cough"), then the text becomes "" and onQueryChange("") fires.
    val t = value.trim()
    if (t.isNotEmpty()) {
        onAdd(t)
        clinDraftUpdate(onQueryChange, text, "")
    }
}

// ════════════════════════════════════════════════════════════════════════════
// Vitals strip
// ════════════════════════════════════════════════════════════════════════════

/** Flow-row content of the vitals strip: one chip per vital in [present], tinted by its flag. */
@Composable
private fun FlowRowScope.vitalsStripFlowContent(present: List<VitalField>, vitals: Vitals, colors: RxColors) {
    // One chip per field in present; fields left out of present get no chip.
    present.forEach { field ->
        val v = vitals.value(field.key)
        // vitalFlag gives HIGH, LOW or null for this field's value; null means no marking.
        val flag = vitalFlag(field.key, v)
        // HIGH uses the terra colours, LOW the info colours, and an unflagged value the plain
        // paper and ink; the label is the same colour as the value at 75% alpha.
        val bg = when (flag) { VitalFlag.HIGH -> colors.terraLt; VitalFlag.LOW -> colors.infoLt; null -> colors.paper }
        val fg = when (flag) { VitalFlag.HIGH -> colors.terra;   VitalFlag.LOW -> colors.info;   null -> colors.ink }
        Row(
            modifier = Modifier.clip(RoundedCornerShape(9.dp)).background(bg)
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(field.label, color = fg.copy(alpha = 0.75f), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            // "/min" and "%" are written right after the number, other units after a space.
            Text("$v${if (field.unit == "/min" || field.unit == "%") "" else " "}${field.unit}",
                color = fg, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // An arrow follows a flagged value only: "↑" for HIGH, "↓" for LOW.
            if (flag != null) Text(if (flag == VitalFlag.HIGH) "↑" else "↓",
                color = fg, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

// ════════════════════════════════════════════════════════════════════════════
// FollowUp editor
// ════════════════════════════════════════════════════════════════════════════

/** Flow-row content of the follow-up editor: the preset "when" chips and the custom-date chip. */
@Composable
private fun FlowRowScope.followUpEditorFlowContent(
    customDate: Boolean,
    followUp: FollowUp,
    bengali: Boolean,
    onSetWhen: (String) -> Unit,
    pickerOpen: MutableState<Boolean>,
) {
    // A preset counts as selected when whenKey equals its English key, so the stored key is the
    // same whichever language is shown.
    FU_WHEN.forEach { f ->
        val selected = followUp.whenKey == f.en
        // Tapping the selected preset clears it.
        RxChip(
            text = f.label(bengali),
            selected = selected,
            onClick = { onSetWhen(if (selected) "" else f.en) },
            compact = true,
        )
    }
    // The date chip shows the formatted custom date when one is set, or a prompt otherwise, and a
    // tap always opens the picker.
    RxChip(
        text = when {
            customDate -> formatIsoDate(followUp.date)
            bengali -> "তারিখ বাছুন"
            else -> "Pick a date"
        },
        selected = customDate,
        onClick = { pickerOpen.value = true },
        compact = true,
    )
}

/**
 * Label for the confirm button of the date picker.
 */
@Composable private fun RowScope.followUpSetDateLabel(bengali: Boolean) { Text(if (bengali) "ঠিক আছে" else "Set date") }
/**
 * Label for the button that removes a custom date.
 */
@Composable private fun RowScope.followUpClearDateLabel(bengali: Boolean) { Text(if (bengali) "মুছুন" else "Clear") }
/**
 * Label for the button that closes the date picker without a change.
 */
@Composable private fun RowScope.followUpCancelLabel(bengali: Boolean) { Text(if (bengali) "বাতিল" else "Cancel") }

/** Confirm button of the follow-up date picker: stores the picked day, if any, and closes. */
@Composable
private fun followUpConfirmButton(
    state: DatePickerState,
    onSetDate: (String) -> Unit,
    pickerOpen: MutableState<Boolean>,
    bengali: Boolean,
) {
    // When no day is selected nothing is stored; the dialog closes either way. The selected day is
    // sent as an ISO string with no further date check.
    TextButton(
        onClick = remember(state, onSetDate) {
            {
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
    // The Clear button sits before Cancel and appears only for a custom date.
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        if (customDate) {
            TextButton(
                onClick = remember(onSetDate) {
                    {
                        // An empty date is sent before the dialog closes, handing selection back
                        // to the preset chips.
                        onSetDate("")
                        followUpSetPickerOpen(pickerOpen, false)
                    }
                },
            ) {
                followUpClearDateLabel(bengali)
            }
        }
        // Cancel only closes and leaves the stored date as it was.
        TextButton(
            onClick = remember { { followUpSetPickerOpen(pickerOpen, false) } },
        ) {
            followUpCancelLabel(bengali)
        }
    }
}

/** Body of the follow-up date picker dialog. */
@Composable
private fun ColumnScope.followUpDatePicker(state: DatePickerState) {
    // Draws the picker for the state it is given; which days can be selected is set by that state.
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
    // With no groups, a hint to create them is shown in place of chips.
    if (groups.isEmpty()) {
        Text(
            text = if (bengali) "সেটিংসে গ্রুপ তৈরি করুন" else "Make groups in Settings › Clinical templates",
            modifier = Modifier.padding(vertical = 7.dp),
            color = c.ink3,
            fontSize = 12.5.sp,
        )
    } else {
        // Group chips are never drawn selected; each tap applies its group through onApply, with
        // one remembered lambda per group.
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
 * Draws the given chips inside the flow row unchanged.
 */
@Composable
private fun FlowRowScope.groupRowFlowContent(chips: @Composable () -> Unit) {
    chips()
}

/**
 * Passes the query straight to searchAdvice.
 */
private fun clinAdviceSearch(query: String) = searchAdvice(query)

/**
 * Replaces the line at index in section id through the caller's actions.
 */
private fun clinSetLine(actions: ClinActions, id: ClinId, index: Int, text: String) {
    actions.setLine(id, index, text)
}

/**
 * Removes by position, so the index must match the list the chips were built from.
 */
private fun clinRemoveLine(actions: ClinActions, id: ClinId, index: Int) {
    actions.removeLine(id, index)
}

/**
 * Appends text as a new line of section id.
 */
private fun clinAddLine(actions: ClinActions, id: ClinId, text: String) {
    actions.addLine(id, text)
}

/**
 * Removes by text rather than by position, as the quick-add chips do.
 */
private fun clinRemoveText(actions: ClinActions, id: ClinId, text: String) {
    actions.removeText(id, text)
}

/**
 * Reads the current draft query from its state holder.
 */
private fun clinDraftQuery(draftQuery: MutableState<String>): String = draftQuery.value

/**
 * Stores a new draft query in its state holder.
 */
private fun clinSetDraftQuery(draftQuery: MutableState<String>, value: String) {
    draftQuery.value = value
}

// ── Helpers ────────────────────────────────

private fun rawLineFieldOnDone(onCommit: () -> Unit, keyboard: SoftwareKeyboardController?, scope: KeyboardActionScope) {
    // The commit runs first, then the soft keyboard is hidden; with no keyboard controller the
    // hide step is skipped.
    onCommit()
    keyboard?.hide()
}

// Commits only when focus is lost after the field had it, never on the first unfocused report.
private fun rawLineFieldOnFocus(commitOnBlur: Boolean, onCommit: () -> Unit, hadFocus: MutableState<Boolean>, state: FocusState) {
    // Trace: on attach the field reports unfocused while hadFocus is false, so nothing commits;
    // gaining focus sets hadFocus true; the next unfocused report commits when commitOnBlur is on,
    // then hadFocus goes back to false.
    if (hadFocus.value && !state.isFocused && commitOnBlur) onCommit()
    hadFocus.value = state.isFocused
}

@Composable
private fun rawLineFieldContent(value: String, placeholder: String, c: RxColors, inner: @Composable () -> Unit) {
    // The placeholder is drawn first in the Box, so the input content sits over it.
    Box {
        // The placeholder shows only while the field is empty and a non-empty placeholder was
        // given.
        if (value.isEmpty() && placeholder.isNotEmpty()) Text(placeholder, fontSize = 15.sp, color = c.ink3)
        inner()
    }
}

/** One clinical line in a section list: the editable chip. */
@Composable
private fun ClinLine(text: String, onSet: (String) -> Unit, onRemove: () -> Unit) = ClinChip(text, onSet, onRemove)

/** Typed text split into entries at new lines and semicolons; blank pieces are dropped. */
private fun DelimSplit(s: String): List<String> = s.split('\n', ';').map { it.trim() }.filter { it.isNotEmpty() }

/** "name: detail" goes to [onPairAdd] as a pair, anything else to [onAdd]; [onUpdate] hears each entry. */
private fun addEntryOrPair(
    text: String, replace: Boolean, onAdd: (String) -> Unit,
    onPairAdd: (String, String) -> Unit, onUpdate: ((String) -> Unit)?,
) {
    // Example: "BP: 120/80" gives onPairAdd("BP", "120/80"). A colon at position 0, no colon, or
    // replace set to true sends the whole text to onAdd.
    val i = text.indexOf(':')
    if (i > 0 && !replace) onPairAdd(text.substring(0, i).trim(), text.substring(i + 1).trim()) else onAdd(text)
    // onUpdate hears the full untrimmed text after either path, when it is given.
    onUpdate?.invoke(text)
}

/** The template dialog's marker: its icon and the section word in each language. */
private enum class TemplateDialogMarker(val icon: ImageVector, val en: String, val bn: String) {
    /**
     * The only marker; the template dialog reads its icon and its English and Bengali section
     * words.
     */
    CX(Icons.Filled.AutoAwesome, "clinical", "ক্লিনিক্যাল"),
}

/**
 * One template row in the sheet: the title over a two-line preview joined with " · ", and the
 * whole card is the click target.
 */
@Composable
private fun ClinTemplateItem(tpl: ClinicalTemplate, c: RxColors, bengali: Boolean, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text(tpl.title(bengali), color = c.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Text(tpl.preview(bengali).joinToString(" · "), color = c.ink2, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Today's date as an ISO string, built from the same UTC millis helper the picker uses, so the
 * confirm check compares like with like.
 */
private fun todayIso(): String = isoFromUtcMillis(todayUtcMillis())

/**
 * Passes the tapped suggestion as the value, so it is trimmed, added and the field cleared like a
 * typed entry, with no splitting.
 */
private fun clinDraftPickMatch(s: String, onAdd: (String) -> Unit, text: MutableState<String>, onQueryChange: (String) -> Unit) =
    clinDraftCommit(onAdd, text, onQueryChange, s)

/**
 * Sets the picker's open flag; every button of the date picker closes it through here.
 */
private fun followUpSetPickerOpen(pickerOpen: MutableState<Boolean>, value: Boolean) {
    pickerOpen.value = value
}
