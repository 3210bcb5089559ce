/*
 * Renders the editor for one clinical section. ClinSectionEditor reads that section's lines from
 * Clinical and stacks up to five pieces: vitals for the OE section, the editable line list, a
 * draft field with suggestions, quick-add chips and a Clear button. Every edit leaves through
 * ClinActions callbacks keyed by section id and line index. The host updates Clinical and the
 * editor recomposes with the new lines. The only state held here is transient UI state: the draft
 * text, a mirror of it used to hide the chips, and the scroll position.
 */
package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexapp.domain.model.Clinical
import com.tn.rxindexapp.ui.theme.rxColors

/* ============ LINE LIST ============ */

@Composable
fun ClinLines(
    lines: List<String>,
    onSet: (Int, String) -> Unit,
    onRemove: (Int) -> Unit,
    modifier: Modifier = Modifier,
    maxHeight: Dp = 150.dp,
) {
    val c = rxColors
    val scroll = rememberScrollState()
    // The list sizes to its content (same height as the CC editor) up to [maxHeight]; only past
    // that does it scroll internally, so short lists don't sit in a fixed-height pane.
    Column(
        modifier = modifier
            .heightIn(max = maxHeight)
            .clip(RoundedCornerShape(11.dp))
            .background(c.bg2)
            .border(1.dp, c.line, RoundedCornerShape(11.dp))
            .verticalScroll(scroll),
    ) {
        // An empty list shows a muted notice instead of rows, so there is nothing to edit or
        // remove.
        if (lines.isEmpty())
            Text("No entries yet", color = c.ink4, fontSize = 13.sp, modifier = Modifier.padding(12.dp))
        else lines.forEachIndexed { i, row ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The field keeps no text of its own; it shows `row` from the caller, so an edit
                // only sticks if onSet writes it back into the list that feeds this composable.
                BasicTextField(
                    value = row, onValueChange = { onSet(i, it) }, singleLine = true,
                    modifier = Modifier.weight(1f).padding(horizontal = 12.dp, vertical = 9.dp),
                    textStyle = TextStyle(color = c.ink, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold),
                    cursorBrush = SolidColor(c.teal),
                )
                // Clip comes before clickable so the ripple is rounded, and padding comes after it
                // so the whole padded area takes the tap; the index passed to onRemove is the
                // row's position in this composition.
                Text(
                    text = "×", color = c.ink3, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clip(RoundedCornerShape(7.dp)).clickable { onRemove(i) }.padding(10.dp),
                )
            }
            // Dividers go only between rows, so 3 rows draw 2 dashed lines and a single row draws
            // none.
            if (i != lines.lastIndex) DashedLine(c.line, Modifier.fillMaxWidth().padding(horizontal = 10.dp))
        }
    }
}

/* ============ DRAFT FIELD ============ */

// [quickLabels] are one-tap entries offered right under the field even while the
// inline suggestion list is open — e.g. Advice's own pills stay tappable while
// Follow-up's yearly suggestions drop down. [onQueryChange] lets the host (which
// owns the draft state) drive such coupling.
@Composable
private fun ClinDraft(
    placeholder: String, onAdd: (String) -> Unit, modifier: Modifier = Modifier,
    quickLabels: List<String> = emptyList(),
    suggestions: ((query: String) -> List<String>)? = null,
    onQueryChange: (String) -> Unit = {},
) {
    // rememberSaveable keeps a half-typed entry across configuration changes.
    var text by rememberSaveable { mutableStateOf("") }
    // Every change, including the reset after a commit, goes through here so the host's copy of
    // the query never drifts from the field.
    fun set(v: String) { text = v; onQueryChange(v) }
    // Blank or whitespace-only text is ignored; after a real add the field is cleared and the host
    // is told the query is now empty.
    fun commit() { if (text.isNotBlank()) { onAdd(text); set("") } }
    // The field is handed to CatalogueSuggest as a composable lambda, so that component decides
    // where it sits relative to suggestions and quick labels.
    val field: @Composable (Modifier) -> Unit = { fieldMod ->
        TextField(
            value = text, onValueChange = ::set, singleLine = true, placeholder = placeholder,
            trailing = if (text.isNotBlank()) "Press Enter" else null, mono = false,
            modifier = fieldMod.onPreviewKeyEvent { e ->
                val isEnter = e.key == Key.Enter || e.key == Key.NumPadEnter
                // Commits on key-up only, for either Enter key, and consumes that event; every
                // other key returns false and reaches the text field normally.
                if (e.type == KeyEventType.KeyUp && isEnter) { commit(); true } else false
            },
        )
    }
    // A picked suggestion is added directly through onAdd, and the trailing lambda then clears the
    // draft via set so the host query resets too.
    CatalogueSuggest(query = text, source = suggestions, onPick = onAdd, modifier = modifier,
        field = field, quickLabels = quickLabels) { set("") }
}

/* ============ QUICK-ADD CHIPS ============ */

@Composable
private fun ClinQuick(
    id: ClinId, existing: List<String>, bengali: Boolean, onTap: (String) -> Unit,
    onLongTap: (String) -> Unit, modifier: Modifier = Modifier,
    /** Investigation only: the locale's own most-prescribed tests, replacing [CLIN_QUICK]'s
     *  seed list. */
    catalogueTests: List<String> = emptyList(),
) {
    val c = rxColors
    // For Investigation, a non-empty catalogue list replaces the seed list; any other id with no
    // CLIN_QUICK entry returns early and draws nothing.
    val raw = if (id == ClinId.INV && catalogueTests.isNotEmpty())
        catalogueTests.map { QuickItem(it) } else CLIN_QUICK[id] ?: return
    // Labels are localised, entries already in the section are dropped, and at most 6 remain; e.g.
    // 8 seeds with 2 already added leave 6, and 10 seeds with none added show the first 6.
    val items = raw.map { it.label(bengali) }.filter { it !in existing }.take(6)
    // If every candidate is already in the section, the whole chip row disappears, hint included.
    if (items.isEmpty()) return
    // Second hint: teach the long-press shortcut (management rows open their
    // plan picker; investigations open an inline maybe-choice for that one test).
    val hint = if (id == ClinId.MGMT) "hold a test to pick a plan"
               else if (id == ClinId.INV) "hold a test to tag it maybe" else ""
    // Tertiary teaching rule (maybe-test bucketing): passed-through chips here
    // are ALWAYS data-backed examiner-flow repeats - never the seed list.
    val freq = ((id.field().get(com.tn.rxindexapp.data.repository.ClinicalSeed.frequency)) ?: emptyMap())
    val tally = com.tn.rxindexapp.data.repository.ClinicalSeed.tally(id.field())
    FlowRow(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text("+ ", color = c.blue, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 4.dp))
        // A tap adds the label as a new line, and a long tap hands it to the host's long-press
        // handling.
        items.forEach { Chip(it, onClick = { onTap(it) },
            onLongClick = { onLongTap(it) },
            data = com.tn.rxindexapp.data.repository.ClinicalSeed.pctHeaderFor(
                it, tally, freq, previewEn = id in LikelihoodClassifier.PREVIEW_IDS)) }
        if (hint.isNotEmpty()) Text("($hint)", color = c.ink5, fontSize = 10.sp,
            modifier = Modifier.padding(top = 5.dp))
    }
}

/* ============ VITALS STRIP ============ */

@Composable
private fun VitalsStrip(v: Vitals, setVital: (String, String) -> Unit, mono: FontFamily? = null, vitalsFrom: String? = null) {
    val c = rxColors
    // One rounded, bordered card holds the four vitals and the optional source note.
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.bg2)
        .border(1.dp, c.line, RoundedCornerShape(12.dp)).padding(vertical = 10.dp, horizontal = 6.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            // The four cells share the width equally, and each one reports edits under its own key
            // string (bp, pulse, weight, temp) through the single setVital callback.
            VitalCell("BP", "${v.bp}", "mmHg", { setVital("bp", it) }, mono, Modifier.weight(1f))
            VDiv(); VitalCell("PULSE", "${v.pulse}", "/min", { setVital("pulse", it) }, mono, Modifier.weight(1f))
            VDiv(); VitalCell("WEIGHT", "${v.weight}", "Kg", { setVital("weight", it) }, mono, Modifier.weight(1f))
            VDiv(); VitalCell("TEMP", "${v.temp}", "°F", { setVital("temp", it) }, mono, Modifier.weight(1f))
        }
        // Italic marker shows when the strip is being fed by a
        // read-only Triage capture, so the doctor knows where the
        // numbers came from.
        if (!vitalsFrom.isNullOrBlank()) Text(
            vitalsFrom,
            color = c.ink4, fontSize = 11.sp, fontStyle = androidx.compose.ui.text.font.FontStyle.Italic,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp, start = 14.dp, end = 14.dp),
        )
    }
}

/**
 * Stacks label, editable value and unit; the RowScope receiver lets the caller pass a weighted
 * modifier.
 */
@Composable
private fun RowScope.VitalCell(label: String, value: String, unit: String, onChange: (String) -> Unit,
                               mono: FontFamily?, modifier: Modifier) {
    val c = rxColors
    // The value font comes from the theme's displayOrSans, given the optional mono family.
    val valueFam = c.displayOrSans(mono)
    Column(modifier.padding(horizontal = 3.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = c.ink4, fontSize = 9.5.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.4.sp)
        Row(verticalAlignment = Alignment.Bottom) {
            // The minimum width keeps an empty value field wide enough to tap into.
            BasicTextField(
                value = value, onValueChange = onChange, singleLine = true,
                modifier = Modifier.widthIn(min = 20.dp), textStyle = TextStyle(
                    fontFamily = valueFam, color = c.ink, fontSize = 17.sp, textAlign = TextAlign.Center),
                cursorBrush = SolidColor(c.teal),
            )
        }
        Text(unit, color = c.ink4, fontSize = 9.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A thin vertical rule separating adjacent vital cells.
 */
@Composable
private fun VDiv() { Box(Modifier.width(1.dp).height(38.dp).background(rxColors.line) )}

/* ============ SECTION EDITOR ============ */

@Composable
fun ClinSectionEditor(
    id: ClinId, clinical: Clinical, bengali: Boolean, actions: ClinActions,
    modifier: Modifier = Modifier, linesMaxHeight: Dp = 150.dp,
) {
    val c = rxColors
    // The section's current lines drive the list, the chip filtering and whether Clear is shown.
    val lines = linesOf(clinical, id)
    val isInv = id == ClinId.INV
    val isAdvice = id == ClinId.ADVICE
    // Investigation searches the catalogue once it has popular tests; Advice offers its own suggestions.
    val suggestProvider: ((String) -> List<String>)? =
        if (isInv && actions.investigationPopular.isNotEmpty()) actions.investigationSearch
        else if (isAdvice) { query: String -> followUpSuggestions(query) }
        else null
    // Popular tests already in the section are left out here; outside Investigation this is empty,
    // so ClinQuick falls back to the seed list.
    val invQuickOverride = if (isInv) actions.investigationPopular.filter { it !in lines } else emptyList()
    // True for Investigation once popular tests exist, and always for Advice.
    val catalogueBacked = suggestProvider != null
    // Mirrors the draft text so the chips can hide while a search is typed; it is keyed by id, so
    // switching sections starts it empty.
    var draftQuery by remember(id) { mutableStateOf("") }
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Only the OE section shows vitals, above its lines.
        if (id == ClinId.OE) VitalsStrip(clinical.vitals, actions.setVital, vitalsFrom = clinical.vitalsFrom)
        ClinLines(
            lines,
            onSet = { i, v -> actions.setLine(id, i, v) },
            onRemove = { i -> actions.removeLine(id, i) },
            maxHeight = linesMaxHeight,
        )
        // A section with a blank placeholder falls back to a generic prompt in the active
        // language.
        val placeholder = clinSection(id).placeholder(bengali)
            .ifBlank { if (bengali) "\u09a8\u09a4\u09c1\u09a8 \u09b2\u09be\u0987\u09a8\u2026" else "Add a line\u2026" }
        // The quick labels come from the seed list only, minus existing lines, and stay visible
        // under the field while suggestions are open.
        ClinDraft(
            placeholder,
            onAdd = { actions.addLine(id, it) },
            quickLabels = (CLIN_QUICK[id] ?: emptyList()).map { it.label(bengali) }.filter { it !in lines },
            suggestions = suggestProvider,
            onQueryChange = { draftQuery = it },
        )
        // While a catalogue search is being typed, the quick chips give way to its suggestions.
        if (!(catalogueBacked && draftQuery.isNotBlank())) ClinQuick(
            id, lines, bengali,
            onTap = { actions.addLine(id, it) },
            onLongTap = { actions.longPress(id, it) },
            catalogueTests = invQuickOverride,
        )
        // Clear is offered only when the section has lines, and it empties that one section
        // through actions.clear.
        if (lines.isNotEmpty()) Box(
            Modifier.clip(RoundedCornerShape(9.dp)).clickable { actions.clear(id) }
                .padding(horizontal = 9.dp, vertical = 6.dp)
        ) {
            // The button label follows the bengali flag, like the placeholder.
            Text(if (bengali) "\u09ae\u09c1\u099b\u09c1\u09a8" else "Clear", color = c.ink3, fontSize = 12.5.sp,
                fontWeight = FontWeight.SemiBold)
        }
    }
}
