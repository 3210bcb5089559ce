package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.domain.model.dosing.TreatmentDuration
import com.tn.rxindexapp.presentation.screens.builder.priceLabel
import com.tn.rxindexapp.ui.components.FormTile
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxIconButton
import com.tn.rxindexapp.ui.components.rxPrefix
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * Dosage editor body: the medicine header, the dosing sections, a live preview and the action
 * buttons. [showClose] adds the close and cancel controls and switches to the compact layout.
 * Confirming hands the item with the edited dosing to [onConfirm].
 */
@Composable
private fun DosageEditorContent(
    target: DosageTarget,
    recent: List<Regimen>,
    onConfirm: (PrescriptionItem) -> Unit,
    onDismiss: () -> Unit,
    showClose: Boolean,
) {
    val c = rxColors

    // Keyed on the item id, so the draft is reseeded from the item only when a different item is
    // targeted; recompositions and a changed item with the same id keep the edits in progress.
    val draftState = remember(target.item.id) { mutableStateOf(seedDraft(target.item)) }
    // The sections below get the same state holder, so edits made inside any of them show up in
    // this draft and in the preview.
    var draft by draftState

    // Replaces the whole draft with the transformed copy; the state write triggers recomposition.
    fun set(transform: (DoseDraft) -> DoseDraft) { draft = transform(draft) }

    // Rebuilt from the draft on every recomposition, so the preview and the confirmed item always
    // match the latest edit.
    val regimen = draft.toRegimen()
    val line = regimen.instructionLine()
    val name = target.item.name
    // The compact layout always goes with the close controls; there is no separate switch for it.
    val compact = showClose
    val scroll = rememberScrollState()

    Column(
        modifier = Modifier.fillMaxWidth()
            .fillMaxHeight()
            .verticalScroll(scroll)
            .padding(horizontal = 18.dp)
            .padding(top = 6.dp, bottom = 18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // ── header ──
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            FormTile(target.item.form, size = 46.dp)
            Column(Modifier.weight(1f)) {
                Text(name, color = c.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // Form · strength · generic · price, skipping blank parts.
                val sub = listOfNotNull(
                    target.item.form?.takeIf { it.isNotBlank() },
                    target.item.strength?.takeIf { it.isNotBlank() },
                    target.item.genericName?.takeIf { it.isNotBlank() },
                    priceLabel(target.price),
                ).joinToString(" · ")
                // The subtitle is left out when every part is missing or blank and there is no
                // price label.
                if (sub.isNotEmpty()) Text(sub, color = c.ink2, fontSize = 13.sp)
            }
            if (showClose) RxIconButton(
                icon = Icons.Filled.Close, onClick = onDismiss,
                iconSize = 20.dp, contentDescription = "Close",
            )
        }

        // ── recent (only when there are any) ──
        if (recent.isNotEmpty()) {
            // The recent list only appears when there is history, and a tap fills the shared
            // draft.
            Section("RECENT FOR THIS MEDICINE", hint = "tap to fill") { recentContent(recent, line, draftState, target.item) }
        }

        // ── DOSE (quantity + unit, or typed as written) ──
        Section("DOSE", hint = if (draft.customMode) "typed as written" else "quantity + unit") {
            doseContent(draftState, target.item, c)
        }

        // ── FREQUENCY ──
        Section("FREQUENCY") {
            frequencyContent(draftState, compact)
        }

        // ── TIMING ──
        Section("TIMING", hint = if (draft.timingCustomMode) "typed as written" else "tap to clear") {
            timingContent(draftState)
        }

        // ── DURATION ──
        Section("DURATION", hint = "type it, or tap − / +") {
            durationContent(draftState)
        }

        // ── THEN: an optional second phase, only offered for a fixed duration ──
        if (draft.durMode == DurMode.FOR) {
            // A second phase is offered only when the first phase has a fixed length
            // (DurMode.FOR). Other modes hide both the add link and an existing THEN section.
            val next = draft.then
            if (next == null) {
                Row(
                    modifier = Modifier.clip(RoundedCornerShape(9.dp))
                        .clickable { set { it.addThen() } }
                        .padding(horizontal = 4.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Icon(Icons.Filled.Add, null, Modifier.size(16.dp), tint = c.green)
                    Text("Then a different dose", color = c.green, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                }
            } else {
                // Routes edits to the second phase while keeping the first phase intact.
                val setThen: ((DoseDraft) -> DoseDraft) -> Unit = { f -> setThenDraft(draftState, f) }
                // Clamped to at least 1, so a duration of 0 still reads as a one-unit first phase
                // in the hint. Only this label is affected; the draft keeps 0.
                val firstPhase = Regimen(duration = TreatmentDuration.For(draft.durValue.coerceAtLeast(1), draft.durUnit))
                    .durationText()
                Section("THEN", hint = "after the first $firstPhase", trailing = { thenTrailing(draftState, c) }) {
                    thenContent(next, setThen, compact)
                }
            }
        }

        // ── INSTRUCTION NOTE (optional) ──
        Section("INSTRUCTION NOTE", hint = "optional") { noteContent(draftState) }

        // ── preview ──
        Column(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(c.greenLt)
                .border(1.dp, c.line2, RoundedCornerShape(12.dp))
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text("PRESCRIPTION PREVIEW", color = c.green, fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
            // Form prefix, name and strength on one line.
            val head = listOfNotNull(
                rxPrefix(target.item.form).takeIf { it.isNotBlank() },
                target.item.name,
                target.item.strength?.takeIf { it.isNotBlank() },
            ).joinToString(" ").trim()
            Text(head, color = c.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // A regimen with nothing set gives a blank line, which shows as a muted placeholder.
            Text(if (line.isBlank()) "No dosing set" else line, color = if (line.isBlank()) c.ink3 else c.ink2, fontSize = 13.sp)
            val note = draft.note
            if (!note.isNullOrBlank()) Text("— $note", color = c.green, fontSize = 12.5.sp)
        }

        // Compact packs the buttons to the end at their natural width. Otherwise they stretch
        // across the row by weight.
        Row(
            horizontalArrangement = if (compact) Arrangement.spacedBy(10.dp, Alignment.End) else Arrangement.spacedBy(10.dp),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Cancel, like the close icon, only appears with showClose.
            if (showClose) RxButton(
                "Cancel", onDismiss,
                modifier = if (compact) Modifier else Modifier.weight(1f),
                kind = RxButtonKind.Secondary, size = if (compact) RxButtonSize.Sm else RxButtonSize.Md,
            )
            // A regimen with nothing set is stored as null, and a note is trimmed, with a blank
            // one stored as null. Next to Cancel the button takes a 1.4 to 1 share of the row, and
            // alone it takes the full width.
            RxButton(
                label = if (target.isNew) "Add to prescription" else "Save changes",
                onClick = {
                    onConfirm(
                        target.item.withDosing(
                            regimen = regimen.takeIf { !it.isEmpty() },
                            note = draft.note.trim().ifBlank { null },
                        )
                    )
                },
                modifier = if (compact) Modifier else Modifier.weight(if (showClose) 1.4f else 1f),
                kind = RxButtonKind.Primary, size = if (compact) RxButtonSize.Sm else RxButtonSize.Md,
                leadingIcon = if (target.isNew) null else Icons.Filled.Check,
                trailingIcon = if (target.isNew) Icons.Filled.ArrowForward else null,
            )
        }
    }
}
