/*
 * Edits the dosing of one prescription item in a dialog or a bottom sheet. A single DoseDraft in a
 * MutableState, keyed on the item id, is seeded from the item's existing Regimen through
 * seedDraft, baseDraft and seededFrom. Each section composable changes it only by copying it
 * through a transform that updateDraft or a local set applies. On every recomposition toRegimen
 * turns the draft into a Regimen, which drives the preview, the highlighting of recent chips and
 * the value passed to onConfirm. An optional follow-up phase lives as a nested draft in then; it
 * is edited through setThen and takes its dose and timing from the outer draft when converted.
 * DurationStepper keeps its own typed-text and value-at-focus state apart from the draft.
 */
package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.dosing.DosageUnit
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.ui.theme.rxColors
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
import com.tn.rxindexapp.domain.model.dosing.TreatmentDuration
import com.tn.rxindexapp.presentation.screens.builder.priceLabel
import com.tn.rxindexapp.ui.components.FormTile
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxIconButton
import com.tn.rxindexapp.ui.components.rxPrefix
import androidx.compose.material.icons.filled.History
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.width
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.components.RxTextField
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.filled.Remove
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import com.tn.rxindexapp.domain.model.dosing.DoseAmount
import com.tn.rxindexapp.domain.model.dosing.DoseTiming
import com.tn.rxindexapp.domain.model.dosing.Frequency
import com.tn.rxindexapp.presentation.screens.builder.defaultUnitForForm
import kotlin.comparisons.maxOf
import kotlin.math.abs
import kotlin.math.round
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import com.tn.rxindexapp.presentation.screens.builder.unitsForForm
import com.tn.rxindexapp.ui.theme.RxColors
import androidx.compose.foundation.text.BasicTextField

/**
 * Display data for each DosageUnit. label is the text on the unit chip and beside the stepper, and
 * sub is an optional second line under it (null shows no line). Only label and sub are read here.
 */
private val UNIT_META = listOf(
    UnitMeta(DosageUnit.TABLET, "Tablet", null, "Tablet"),
    UnitMeta(DosageUnit.CAPSULE, "Capsule", null, "Capsule"),
    UnitMeta(DosageUnit.ML, "ml", null, "Solution"),
    UnitMeta(DosageUnit.TEASPOON, "Teaspoon", "5 ml", "Syrup"),
    UnitMeta(DosageUnit.TABLESPOON, "Tablespoon", "15 ml", "Syrup"),
    UnitMeta(DosageUnit.DROP, "Drop", null, "Drops"),
    UnitMeta(DosageUnit.PUFF, "Puff", null, "Inhaler"),
    UnitMeta(DosageUnit.UNIT, "Unit", "insulin", "Injection"),
    UnitMeta(DosageUnit.SACHET, "Sachet", null, "Sachet"),
    UnitMeta(DosageUnit.APPLICATION, "Apply", null, "Cream"),
    UnitMeta(DosageUnit.SUPPOSITORY, "Suppository", null, "Suppository"),
)

/**
 * List.first throws NoSuchElementException when no entry matches. Any unit that unitsForForm,
 * defaultUnitForForm or a seeded regimen can supply therefore needs a row in UNIT_META, or the
 * dose section crashes while drawing its chips or stepper label.
 */
private fun metaOf(unit: DosageUnit) = UNIT_META.first { it.unit == unit }

/** Whether a dose in this unit can be halved. */
private fun DosageUnit.isHalfable() =
    this == DosageUnit.TABLET || this == DosageUnit.TEASPOON || this == DosageUnit.TABLESPOON

/**
 * Shows the same editor content in one of two hosts. With asDialog it uses a Dialog with the close
 * button, the Cancel button and the compact layout; otherwise it uses a bottom sheet with neither
 * button and full-width controls. Both paths report a confirmed item through onConfirm and any
 * dismissal through onDismiss.
 */
@Composable
fun RxDosageEditor(
    target: DosageTarget,
    asDialog: Boolean,
    onConfirm: (PrescriptionItem) -> Unit,
    onDismiss: () -> Unit,
    recent: List<Regimen> = emptyList(),
) {
    if (asDialog) {
        // usePlatformDefaultWidth = false lets dialogBody size itself as a fraction of the screen
        // instead of the platform's default dialog width.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) { dialogBody(target, recent, onConfirm, onDismiss) }
    } else {
        // skipPartiallyExpanded opens the sheet fully expanded. The sheet shows no close or Cancel
        // control, so it is dismissed only through onDismissRequest (swipe or scrim tap) or by
        // confirming.
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = rxColors.bg,
        ) { sheetBody(target, recent, onConfirm, onDismiss) }
    }
}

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

    // Keyed on the item id, so the draft is reseeded only when a different item is shown; a new
    // target for the same id keeps the edits in progress. draftState itself is handed to the
    // section helpers so they all write into this one state.
    val draftState = remember(target.item.id) { mutableStateOf(seedDraft(target.item)) }
    var draft by draftState

    // Local helper that replaces the draft with a transformed copy; used by the "Then a different
    // dose" row.
    fun set(transform: (DoseDraft) -> DoseDraft) { draft = transform(draft) }

    // Rebuilt from the draft on every recomposition. line feeds both the preview text and the
    // check in recentContent that marks which recent chip matches.
    val regimen = draft.toRegimen()
    val line = regimen.instructionLine()
    val name = target.item.name
    // The dialog, which is the only host with showClose, always uses the compact layout, and the
    // sheet always uses the full-width one.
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
                // When every part is absent or blank the subtitle row is left out instead of
                // showing an empty line.
                if (sub.isNotEmpty()) Text(sub, color = c.ink2, fontSize = 13.sp)
            }
            // Only the dialog gets a close icon; the sheet relies on its own dismiss gestures.
            if (showClose) RxIconButton(
                icon = Icons.Filled.Close, onClick = onDismiss,
                iconSize = 20.dp, contentDescription = "Close",
            )
        }

        // ── recent (only when there are any) ──
        if (recent.isNotEmpty()) {
            // The recent section appears only when recent regimens were passed in, and it receives
            // the current line so it can highlight the chip that equals it.
            Section("RECENT FOR THIS MEDICINE", hint = "tap to fill") { recentContent(recent, line, draftState, target.item) }
        }

        // ── DOSE (quantity + unit, or typed as written) ──
        Section("DOSE", hint = if (draft.customMode) "typed as written" else "quantity + unit") {
            // The whole state is passed, not a snapshot, because the unit chips and the stepper
            // write back into it directly.
            doseContent(draftState, target.item, c)
        }

        // ── FREQUENCY ──
        Section("FREQUENCY") {
            // compact switches the Morning/Noon/Night tiles from equal row weights to a fixed
            // width.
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
            val next = draft.then
            if (next == null) {
                // The add row appears only while there is no follow-up; tapping it runs addThen,
                // which copies the current draft as the follow-up.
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
                // Routes transforms to the nested follow-up draft through mapThen. If then is null
                // the transform is skipped.
                val setThen: ((DoseDraft) -> DoseDraft) -> Unit = { f -> setThenDraft(draftState, f) }
                // Clamps durValue the same way toRegimen does, so the hint names the duration that
                // will be saved. For example, a typed 0 shows as For(1, unit).
                val firstPhase = Regimen(duration = TreatmentDuration.For(draft.durValue.coerceAtLeast(1), draft.durUnit))
                    .durationText()
                // The trailing close icon runs withoutThen, which removes the follow-up phase.
                Section("THEN", hint = "after the first $firstPhase", trailing = { thenTrailing(draftState, c) }) {
                    // Only frequency and duration are edited for the follow-up; toRegimen copies
                    // the dose and timing from the first phase.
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
            // An empty regimen gives a blank line, which is replaced by a muted placeholder
            // instead of an empty row.
            Text(if (line.isBlank()) "No dosing set" else line, color = if (line.isBlank()) c.ink3 else c.ink2, fontSize = 13.sp)
            val note = draft.note
            // The preview shows the note as typed; only the value passed to onConfirm is trimmed.
            if (!note.isNullOrBlank()) Text("— $note", color = c.green, fontSize = 12.5.sp)
        }

        // In the compact dialog the buttons keep their natural width and are pushed to the right;
        // in the sheet they share the row through weights.
        Row(
            horizontalArrangement = if (compact) Arrangement.spacedBy(10.dp, Alignment.End) else Arrangement.spacedBy(10.dp),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Cancel appears only in the dialog. Outside compact mode it takes weight 1 against
            // the primary button's 1.4.
            if (showClose) RxButton(
                "Cancel", onDismiss,
                modifier = if (compact) Modifier else Modifier.weight(1f),
                kind = RxButtonKind.Secondary, size = if (compact) RxButtonSize.Sm else RxButtonSize.Md,
            )
            // Confirming saves no regimen when the built one is empty, and saves a note that is
            // trimmed, or null when blank. The label and icon depend on target.isNew: a new item
            // shows an arrow after the text, and an existing one shows a check before it.
            RxButton(
                text = if (target.isNew) "Add to prescription" else "Save changes",
                onClick = {
                    onConfirm(
                        target.item.withDosing(
                            regimen = regimen.takeIf { !it.isEmpty },
                            notes = draft.note.trim().ifBlank { null },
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

// Pill-shaped chip for a recently used dose: a history icon followed by the dose label.
@Composable
private fun RecentDoseChip(text: String, selected: Boolean, onClick: () -> Unit) {
    val c = rxColors
    // RoundedCornerShape(50) is a 50 percent corner radius, which gives the pill shape.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) c.green else c.greenLt)
            .border(1.dp, if (selected) c.green else c.line2, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Filled.History, null,
            tint = if (selected) Color.White else c.green,
            modifier = Modifier.size(15.dp),
        )
        // A single line with no wrapping keeps each chip at its text width inside the horizontally
        // scrolling recent row.
        Text(
            text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            color = if (selected) Color.White else c.ink,
            softWrap = false, maxLines = 1,
        )
    }
}

// Draws the frequency section of the dose builder: grid slots, timed slots, PRN chips and custom text.
@Composable
private fun FreqBody(
    draft: DoseDraft,
    set: ((DoseDraft) -> DoseDraft) -> Unit,
    compact: Boolean = false,
) {
    val c = rxColors
    // Only the body for the draft's current mode is drawn. The values of the other modes stay in
    // the draft, so switching back restores them.
    when (draft.freq) {
        FreqMode.GRID -> {
            // The slot order matches grid indices 0, 1 and 2, which seededFrom and toRegimen read
            // as morning, noon and night.
            val slots = listOf("Morning", "Noon", "Night")
            Column(
                verticalArrangement = Arrangement.spacedBy(7.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = if (compact) Modifier else Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(9.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    slots.forEachIndexed { i, label ->
                        val dose = draft.grid.getOrElse(i) { 0.0 }
                        val active = dose > 0.0
                        // Compact tiles have a fixed 96 dp width; otherwise the three tiles split
                        // the row evenly.
                        val tileModifier = if (compact) Modifier.width(96.dp) else Modifier.weight(1f)
                        // The cached click lambda is rebuilt whenever set is a different instance
                        // or the index changes, so it never calls an outdated set.
                        val tap = remember(set, i) { { set { d -> toggleGridDose(i, d) } } }
                        Box(
                            modifier = tileModifier
                                .clip(RoundedCornerShape(12.dp))
                                .background(if (active) c.green else c.card)
                                .border(1.5.dp, if (active) c.green else c.line2, RoundedCornerShape(12.dp))
                                .clickable(onClick = tap)
                                .padding(vertical = if (compact) 8.dp else 14.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(
                                    label,
                                    color = if (active) Color.White else c.ink2,
                                    fontSize = if (compact) 11.sp else 12.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                Text(
                                    if (active) Regimen.formatQuantity(dose) else "0",
                                    color = if (active) Color.White else c.line2,
                                    fontSize = if (compact) 14.sp else 15.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }
                }
                Text("Tap a slot to cycle its dose — e.g. 1 + 0 + ½", color = c.ink3, fontSize = 11.5.sp)
            }
        }

        FreqMode.TIMES -> FlowRow(
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) { timesSlots(draft, set, this) }

        FreqMode.HOURS -> FlowRow(
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) { hoursSlots(draft, set, this) }

        FreqMode.PRN -> Row(
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.Top,
        ) {
            val asNeededTap = remember(set) { { set { d -> setPrnAsNeeded(d) } } }
            // SOS is selected whenever stat is false, so exactly one of the two PRN chips is
            // always highlighted.
            RxChip("SOS (as needed)", selected = !draft.stat, onClick = asNeededTap, modifier = Modifier.weight(1f))
            val statTap = remember(set) { { set { d -> setPrnStat(d) } } }
            RxChip("Stat (at once)", selected = draft.stat, onClick = statTap, modifier = Modifier.weight(1f))
        }

        // The text is kept as typed; toRegimen trims it and produces no frequency when it is
        // blank.
        FreqMode.CUSTOM -> RxTextField(
            value = draft.custom,
            onValueChange = remember(set) { { v: String -> setCustomText(set, v) } },
            modifier = Modifier.fillMaxWidth(),
            placeholder = "e.g. 2 puffs morning, 1 puff night",
        )
    }
}

// ── Duration ─────────────────────────────────────────────────────────────────
@Composable
private fun DurationBody(draft: DoseDraft, set: (((DoseDraft) -> DoseDraft) -> Unit)) {
  // The first row holds the number stepper and the unit chips; choosing either forces the
  // fixed-duration mode.
  FlowRow(
    horizontalArrangement = Arrangement.spacedBy(11.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    durationFlowContent(draft, set, this)
  }

  // These chips change only durMode. durValue and durUnit are kept, so choosing a unit or the
  // stepper again brings the earlier value back.
  Row(
    horizontalArrangement = Arrangement.spacedBy(7.dp),
  ) {
    RxChip("Continue", draft.durMode == DurMode.CONTINUE, onClick = remember(set) { { set { durationContinueDraft(it) } } }, compact = true)
    RxChip("As advised", draft.durMode == DurMode.ADVISED, onClick = remember(set) { { set { durationAdvisedDraft(it) } } }, compact = true)
  }
}

/**
 * Lays out a titled section: a header row with the title, an optional hint and
 * optional trailing content, followed by the section body.
 */
@Composable
private fun Section(
    title: String,
    hint: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val c = rxColors
    Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
        Row(
            Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically,
        ) {
            Text(title, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = c.ink2)
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null hint leaves the hint out, so the trailing content sits alone at the right
                // of the header.
                if (hint != null) Text(hint, fontSize = 11.5.sp, color = c.ink3)
                trailing?.invoke()
            }
        }
        content()
    }
}

/** Icon stepper that lowers (not below [min]) or raises [value] by one [step]. */
@Composable
private fun Stepper(
    value: Double,
    step: Double,
    min: Double,
    onChange: (Double) -> Unit,
) {
    val c = rxColors
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(c.card)
            .border(1.5.dp, c.line2, RoundedCornerShape(12.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The decrease is rounded first and then clamped to min. For example, 0.5 − 0.5 = 0.0
        // becomes 0.5. A seeded 0.25 tablet also becomes 0.5 on the first decrease.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clickable { onChange(maxOf(min, roundStep(value - step))) },
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Remove, "decrease", tint = c.green, modifier = Modifier.size(20.dp))
        }
        // Shown through Regimen.formatQuantity, the same formatter the grid tiles use.
        Text(
            text = Regimen.formatQuantity(value),
            color = c.ink,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .widthIn(min = 44.dp)
                .padding(horizontal = 4.dp),
        )
        // There is no upper bound. Rounding keeps odd seeded values on two decimals, for example
        // 0.333 + 0.5 = 0.833, which becomes 0.83.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clickable { onChange(roundStep(value + step)) },
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Add, "increase", tint = c.green, modifier = Modifier.size(20.dp))
        }
    }
}

/**
 * Whole-number stepper for the duration value. typedState holds the field text while it is focused
 * and is null otherwise. beforeState records the value at the moment focus was gained, so clearing
 * the field falls back to it. The −/+ buttons clear focus before changing the value.
 */
@Composable
private fun DurationStepper(
    value: Int,
    onChange: (Int) -> Unit,
) {
    // Clearing focus on a button tap makes focusChange drop any typed text, so the field shows the
    // stepped value.
    val focus = LocalFocusManager.current
    val typedState = remember { mutableStateOf<String?>(null) }
    val beforeState = remember { mutableStateOf(value) }
    val typed = typedValue(typedState)
    // Show the typed text while it still matches the current value;
    // otherwise fall back to the value itself.
    val display = when {
        typed == null -> value.toString()
        // The field stays empty only while the value is still the one recorded on focus; any other
        // value means something else changed it.
        typed.isEmpty() && value == beforeValue(beforeState) -> ""
        typed.toIntOrNull() == value -> typed
        else -> value.toString()
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decreasing stops at 1, so the stepper never goes to zero or below.
        RoundStepButton(
            icon = Icons.Filled.Remove,
            description = "decrease",
            onClick = { decreaseStep(value, focus, onChange) },
        )
        // The placeholder shows the current value whenever the field is empty during editing.
        RxTextField(
            value = display,
            onValueChange = { text -> textChange(onChange, typedState, beforeState, text) },
            placeholder = value.toString(),
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done,
            textAlign = TextAlign.Center,
            fontSize = 18.sp,
            singleLine = true,
            modifier = Modifier
                .width(64.dp)
                .onFocusChanged { f: FocusState -> focusChange(value, typedState, beforeState, f) },
        )
        // The button has no upper limit, while typing is capped at three digits.
        RoundStepButton(
            icon = Icons.Filled.Add,
            description = "increase",
            onClick = { increaseStep(value, focus, onChange) },
        )
    }
}

/**
 * Circular, tinted icon button used for the duration − and + controls; description becomes the
 * icon's content description.
 */
@Composable
private fun RoundStepButton(
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
) {
    val c = rxColors
    Box(
        modifier = Modifier
            .minimumInteractiveComponentSize()
            .size(40.dp)
            .clip(CircleShape)
            .background(c.greenLt)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = description,
            modifier = Modifier.size(20.dp),
            tint = c.green,
        )
    }
}

/** Round to two decimals (ties to even). */
private fun roundStep(v: Double): Double = round(v * 100) / 100

/** Next value on the dose ladder (half steps for halfable units), wrapping to 0; unknown values jump to the second step. */
private fun nextGridDose(current: Double, unit: DosageUnit): Double {
    // Halfable units cycle in half steps up to 2; all other units cycle in whole steps up to 3.
    val ladder = if (unit.isHalfable()) listOf(0.0, 0.5, 1.0, 1.5, 2.0) else listOf(0.0, 1.0, 2.0, 3.0)
    // Matches within a 0.001 tolerance so that small floating differences in seeded values still
    // find their step.
    val idx = ladder.indexOfFirst { abs(it - current) < 0.001 }
    // Example for a tablet: 2.0 is index 4, (4 + 1) % 5 = 0, so the dose wraps to 0.0. A value off
    // the ladder, such as 0.25, jumps to ladder[1], which is 0.5 for halfable units and 1.0 for
    // others.
    return if (idx < 0) ladder[1] else ladder[(idx + 1) % ladder.size]
}

/**
 * Chip labels shared by the main frequency chips and the follow-up's frequency chips.
 */
private fun freqModeLabel(mode: FreqMode): String = when (mode) {
    FreqMode.GRID -> "Morning · Noon · Night"
    FreqMode.TIMES -> "Times / day"
    FreqMode.HOURS -> "Every N hrs"
    FreqMode.PRN -> "SOS / Stat"
    FreqMode.CUSTOM -> "Custom"
}

// ── Draft ↔ Regimen seeding ──────────────────────────────────────────────

private fun seedDraft(item: PrescriptionItem): DoseDraft {
    // Defaults come from the item first, so a regimen only overrides the fields it actually
    // carries.
    val base = baseDraft(item)
    // An item without a regimen opens with the defaults alone.
    val r = item.regimen ?: return base
    return seededFrom(base, r)
}

private fun baseDraft(item: PrescriptionItem): DoseDraft {
    // The starting unit follows the item's form. Whether unit.isGridFriendly() holds then picks
    // the Morning/Noon/Night grid with after-meal timing, or times-per-day with no timing.
    val unit = defaultUnitForForm(item.form)
    // Defaults are a quantity of 1, a 1 + 0 + 1 grid, twice a day, every 8 hours and 7 days. The
    // item's saved note, or an empty string, fills the note.
    return DoseDraft(
        qty = 1.0,
        unit = unit,
        customMode = false,
        customDose = "",
        freq = if (unit.isGridFriendly()) FreqMode.GRID else FreqMode.TIMES,
        grid = listOf(1.0, 0.0, 1.0),
        times = 2,
        hours = 8,
        stat = false,
        custom = "",
        timing = if (unit.isGridFriendly()) DoseTiming.AFTER_MEAL else null,
        timingCustomMode = false,
        customTiming = "",
        durMode = DurMode.FOR,
        durValue = 7,
        durUnit = TreatmentDuration.Unit.DAYS,
        note = item.notes.orEmpty(),
    )
}

/**
 * Each regimen field present overrides the base; absent ones keep its defaults.
 */
private fun seededFrom(base: DoseDraft, r: Regimen): DoseDraft {
    var d = base
    // A structured amount sets both quantity and unit.
    r.amount?.let { d = d.copy(qty = it.quantity, unit = it.unit) }
    // A non-blank custom dose switches to typed mode, while qty and unit from an amount are still
    // kept in the draft.
    r.customDose?.takeIf { it.isNotBlank() }?.let { d = d.copy(customMode = true, customDose = it) }
    // Each Frequency variant selects its mode and stores its own value. The other modes keep their
    // defaults for when the user switches.
    r.frequency?.let { f ->
        d = when (f) {
            is Frequency.MorningNoonNight -> d.copy(
                freq = FreqMode.GRID,
                grid = listOf(f.morning, f.noon, f.night),
                // Without an explicit amount, qty falls back to the largest grid dose (at least 1).
                qty = r.amount?.quantity ?: maxOf(f.morning, f.noon, f.night, 1.0)
            )
            is Frequency.TimesPerDay -> d.copy(freq = FreqMode.TIMES, times = f.times)
            is Frequency.EveryNHours -> d.copy(freq = FreqMode.HOURS, hours = f.hours)
            // Both PRN variants share one mode; only the stat flag tells them apart.
            Frequency.AsNeeded -> d.copy(freq = FreqMode.PRN, stat = false)
            Frequency.Stat -> d.copy(freq = FreqMode.PRN, stat = true)
            is Frequency.Custom -> d.copy(freq = FreqMode.CUSTOM, custom = f.text)
        }
    }
    r.timing?.let { d = d.copy(timing = it) }
    // A non-blank custom timing switches to typed timing, while the preset timing stays in the
    // draft.
    r.customTiming?.takeIf { it.isNotBlank() }?.let { d = d.copy(timingCustomMode = true, customTiming = it) }
    r.duration?.let { d = when (val du = it) {
        is TreatmentDuration.For -> d.copy(durMode = DurMode.FOR, durValue = du.value, durUnit = du.unit)
        TreatmentDuration.Continue -> d.copy(durMode = DurMode.CONTINUE)
        TreatmentDuration.AsAdvised -> d.copy(durMode = DurMode.ADVISED)
    } }
    // The follow-up is seeded from the defaults rather than from the first phase, so it only
    // carries what its own regimen holds.
    r.then?.let { d = d.copy(then = seededFrom(base.copy(then = null), it)) }
    return d
}

private fun DoseDraft.toRegimen(): Regimen {
    // Converts the current mode's values into a frequency. Values held for other modes are not
    // saved.
    val freq = when (freq) {
        FreqMode.GRID -> {
            val m = grid.getOrElse(0) { 0.0 }
            val n = grid.getOrElse(1) { 0.0 }
            val ni = grid.getOrElse(2) { 0.0 }
            // An all-zero grid such as 0, 0, 0 gives no frequency instead of a grid of zeros.
            if (m <= 0 && n <= 0 && ni <= 0) null else Frequency.MorningNoonNight(m, n, ni)
        }
        FreqMode.TIMES -> Frequency.TimesPerDay(times)
        FreqMode.HOURS -> Frequency.EveryNHours(hours)
        FreqMode.PRN -> if (stat) Frequency.Stat else Frequency.AsNeeded
        // Custom text is trimmed, and blank text gives no frequency.
        FreqMode.CUSTOM -> custom.trim().takeIf { it.isNotBlank() }?.let { Frequency.Custom(it) }
    }
    val duration = when (durMode) {
        // A typed 0 is saved as 1, for example For(1, DAYS).
        DurMode.FOR -> TreatmentDuration.For(durValue.coerceAtLeast(1), durUnit)
        DurMode.CONTINUE -> TreatmentDuration.Continue
        DurMode.ADVISED -> TreatmentDuration.AsAdvised
    }
    return Regimen(
        amount = if (customMode) null else DoseAmount(qty, unit),
        frequency = freq,
        timing = if (timingCustomMode) null else timing,
        duration = duration,
        customDose = customDose.trim().takeIf { customMode && it.isNotEmpty() },
        customTiming = customTiming.trim().takeIf { timingCustomMode && it.isNotEmpty() },
        then = then?.takeIf { durMode == DurMode.FOR }?.let {
            // The follow-up takes this phase's dose and timing, so it differs only in frequency
            // and duration. Clearing its own then keeps the saved chain to one follow-up.
            it.copy(
                qty = qty,
                unit = unit,
                customMode = customMode,
                customDose = customDose,
                timing = timing,
                timingCustomMode = timingCustomMode,
                customTiming = customTiming,
                then = null,
            ).toRegimen()
        },
    )
}

/**
 * Dialog frame: 60 percent of the width up to 740 dp and 62 percent of the height up to 700 dp, on
 * the app background, holding the editor with the close and Cancel controls and the compact
 * layout.
 */
@Composable
private fun dialogBody(
    target: DosageTarget,
    recent: List<Regimen>,
    onConfirm: (PrescriptionItem) -> Unit,
    onDismiss: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth(0.60f)
            .widthIn(max = 740.dp)
            .fillMaxHeight(0.62f)
            .heightIn(max = 700.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(rxColors.bg),
    ) {
        DosageEditorContent(target, recent, onConfirm, onDismiss, showClose = true)
    }
}

/**
 * Bottom-sheet content: the editor without close or Cancel controls and with the full-width
 * layout.
 */
@Composable
private fun ColumnScope.sheetBody(
    target: DosageTarget,
    recent: List<Regimen>,
    onConfirm: (PrescriptionItem) -> Unit,
    onDismiss: () -> Unit,
) {
    DosageEditorContent(target, recent, onConfirm, onDismiss, showClose = false)
}

// Rebuilds the draft from the item and the chosen regimen, keeping the note already typed.
private fun PrescriptionItem.seedFromRegimen(draft: MutableState<DoseDraft>, r: Regimen) {
    // Replaces the whole draft with the recent regimen over fresh defaults. The note the user
    // already typed is kept instead of the item's saved note.
    updateDraft(draft) { d -> seededFrom(baseDraft(this), r).copy(note = d.note) }
}

// ── Dose amount and unit ───────────────────────────────────────────────────────

@Composable
private fun FlowRowScope.UnitChips(units: List<DosageUnit>, draft: MutableState<DoseDraft>) {
    // No unit chip is selected while custom mode is on. Tapping a unit chip leaves custom mode,
    // and the typed custom dose stays in the draft.
    units.forEach { u ->
        RxChip(
            text = metaOf(u).label,
            selected = !draft.value.customMode && draft.value.unit == u,
            onClick = { updateDraft(draft) { it.copy(unit = u, customMode = false) } },
            compact = true,
        )
    }
    // Turning custom mode on keeps qty and unit, so returning to a unit restores the stepper
    // value.
    RxChip(
        text = "Custom",
        selected = draft.value.customMode,
        onClick = { updateDraft(draft) { it.copy(customMode = true) } },
        compact = true,
    )
}

// ── Frequency chips ────────────────────────────────────────────────────────────

@Composable
private fun FlowRowScope.FreqChips(draft: MutableState<DoseDraft>) {
    // Changing the mode keeps the values of every other mode in the draft.
    FreqMode.entries.forEach { m ->
        RxChip(
            text = freqModeLabel(m),
            selected = draft.value.freq == m,
            onClick = { updateDraft(draft) { it.copy(freq = m) } },
            compact = true,
        )
    }
}

// ── Instructions ───────────────────────────────────────────────────────────────

// ── Timing ─────────────────────────────────────────────────────────────────────

// In custom mode a tap picks the preset and leaves custom mode; otherwise tapping the
// selected timing again clears it.
private fun setTiming(draft: MutableState<DoseDraft>, t: DoseTiming) = updateDraft(draft) {
    // Leaving custom mode through a preset chip always selects that preset instead of toggling it.
    if (it.timingCustomMode) it.copy(timing = t, timingCustomMode = false)
    else it.copy(timing = if (it.timing == t) null else t)
}

private fun setTimingCustom(draft: MutableState<DoseDraft>) = updateDraft(draft) { it.copy(timingCustomMode = true) }

// ─────────────────────────── Timing chips ───────────────────────────

/**
 * Timing chips: one chip per timing, plus a "Custom" chip for a free-text timing.
 */
@Composable
private fun FlowRowScope.timingChips(
    draft: MutableState<DoseDraft>,
) {
    // The chip text comes from DoseTiming.chip. A preset chip shows as selected only outside
    // custom timing mode.
    DoseTiming.entries.forEach { tm ->
        val chip = DoseTiming.chip(tm)
        RxChip(
            text = chip,
            selected = !currentDraft(draft).timingCustomMode && currentDraft(draft).timing == tm,
            onClick = { selectTiming(tm, draft) },
        )
    }
    // Custom only turns on typed timing; the preset stays in the draft but is not saved while
    // typed timing is on.
    RxChip(
        text = "Custom",
        selected = currentDraft(draft).timingCustomMode,
        onClick = { updateDraft(draft) { customTimingDraft(it) } },
    )
}

/** Follow-up dose as a copy of the draft with a continuing duration and no follow-up dose of its own. */
internal fun DoseDraft.addThen(): DoseDraft = copy(then = copy(durMode = DurMode.CONTINUE, then = null))

/**
 * f is applied only when a follow-up exists; otherwise the draft is unchanged apart from the copy.
 */
private fun DoseDraft.mapThen(f: (DoseDraft) -> DoseDraft): DoseDraft = copy(then = then?.let(f))

private fun DoseDraft.clearThen(): DoseDraft = copy(then = null)

private fun MutableState<DoseDraft>.setThen(
    f: (DoseDraft) -> DoseDraft,
) = updateDraft(this) { it.mapThen(f) }

/**
 * Frequency-mode chips of a dose draft.
 */
@Composable
private fun FlowRowScope.thenFreqChips(
    next: DoseDraft,
    setThen: ((DoseDraft) -> DoseDraft) -> Unit,
) {
    // Same mode chips as the main section, but each tap writes into the follow-up through setThen.
    FreqMode.entries.forEach { fm ->
        RxChip(
            text = freqModeLabel(fm),
            selected = next.freq == fm,
            onClick = { setThen { f -> f.copy(freq = fm) } },
        )
    }
}

private fun MutableState<DoseDraft>.setNote(
    v: String,
) = updateDraft(this) { it.copy(note = v) }

@Composable
private fun recentContent(
    recent: List<Regimen>,
    line: String,
    draft: MutableState<DoseDraft>,
    item: PrescriptionItem,
) {
    // The row scrolls sideways so that any number of recent doses fit on one line.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A chip is selected when its instruction line equals the live one. Two regimens with the
        // same line would both light up.
        recent.forEach { r ->
            val text = r.instructionLine()
            RecentDoseChip(
                text = text,
                selected = line == text,
                onClick = { applyRecentDose(item, r, draft) },
            )
        }
    }
}

// Dose section: either a free-text dose or a quantity stepper with its unit label,
// followed by the unit choices for the item's form (plus the currently selected unit).
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun doseContent(draftState: MutableState<DoseDraft>, item: PrescriptionItem, c: RxColors) {
    // The delegate writes straight into the shared state, the same state UnitChips changes.
    var draft by draftState
    // The draft's customMode flag, set by the Custom unit chip, picks the dose input. customDose
    // and qty/unit live side by side in the draft, so switching modes keeps both.
    if (draft.customMode) {
        RxTextField(
            draft.customDose,
            { v -> draft = draft.copy(customDose = v) },
            Modifier.fillMaxWidth(),
            "e.g. 1 amp I/M \u00b7 1 vial I/V \u00b7 2 drops both eyes",
        )
    } else {
        val meta = metaOf(draft.unit)
        Row(
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // mL steps by 2.5; halfable units step and start at 0.5, all others at 1.
            val step = if (draft.unit == DosageUnit.ML) 2.5 else if (draft.unit.isHalfable()) 0.5 else 1.0
            // Example: ML steps by 2.5 with a minimum of 1, so 1.0 goes up to 3.5 and then 6.0,
            // and down stays at 1.0. A tablespoon steps by 0.5 with a minimum of 0.5.
            val min = if (draft.unit.isHalfable()) 0.5 else 1.0
            Stepper(draft.qty, step, min, { draft = draft.copy(qty = it) })
            Column {
                Text(meta.label, color = c.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                meta.sub?.let {
                    Text(it, color = c.ink3, fontSize = 11.5.sp)
                }
            }
        }
    }
    // The draft's current unit is added so that a seeded unit outside the form's list still has a
    // chip; distinct drops it when it is already listed.
    val units = (unitsForForm(item.form) + draft.unit).distinct()
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        UnitChips(units, draftState)
    }
}

// Frequency section: mode choices followed by the frequency body.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun frequencyContent(draftState: MutableState<DoseDraft>, compact: Boolean) {
    var draft by draftState
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // One chip per frequency mode; the chip matching the draft's mode is selected.
        FreqChips(draftState)
    }
    // A fresh set lambda is created on each recomposition and writes back through the delegate.
    FreqBody(draft, { f -> draft = f(draft) }, compact)
}

@Composable
private fun timingContent(draftDelegate: MutableState<DoseDraft>) {
    // The text field appears above the chips only in custom timing mode.
    if (draftDelegate.value.timingCustomMode) {
        val customTiming = draftDelegate.value.customTiming
        val modifier = Modifier.fillMaxWidth()
        val onChange = remember(draftDelegate) { { v: String -> timingTextChanged(draftDelegate, v) } }
        RxTextField(customTiming, onChange, modifier, "e.g. 30 min before breakfast · 8 am & 8 pm · খাবারের ১ ঘণ্টা পরে")
    }
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        timingChips(draftDelegate)
    }
}

@Composable
private fun durationContent(draftDelegate: MutableState<DoseDraft>) {
    val draft = draftDelegate.value
    // Kept across recompositions, so the remembered chip callbacks in DurationBody stay valid.
    val set = remember(draftDelegate) {
        { transform: (DoseDraft) -> DoseDraft -> updateDraft(draftDelegate, transform) }
    }
    DurationBody(draft, set)
}

@Composable
private fun thenTrailing(draftDelegate: MutableState<DoseDraft>, c: RxColors) {
    // Removes the follow-up phase from the outer draft.
    val onClick = remember(draftDelegate) { { updateDraft(draftDelegate) { withoutThen(it) }
        } }
    Icon(Icons.Filled.Close, "Remove", Modifier.size(16.dp).clickable(onClick = onClick), c.ink3)
}

@Composable
private fun thenContent(next: DoseDraft, setThen: ((DoseDraft) -> DoseDraft) -> Unit, compact: Boolean) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        thenFreqChips(next, setThen)
    }
    FreqBody(next, setThen, compact)
    DurationBody(next, setThen)
}

@Composable
private fun noteContent(draftDelegate: MutableState<DoseDraft>) {
    val note = draftDelegate.value.note
    val modifier = Modifier.fillMaxWidth()
    // The note is stored untrimmed; trimming happens only on confirm.
    val onChange = remember(draftDelegate) { { v: String -> noteTextChanged(draftDelegate, v) } }
    RxTextField(note, onChange, modifier, "e.g. shake well before use · take with plenty of water")
}

internal fun updateDraft(draftDelegate: MutableState<DoseDraft>, transform: (DoseDraft) -> DoseDraft) {
    // Every draft change goes through this read-transform-write on the shared state.
    draftDelegate.value = transform(draftDelegate.value)
}

// Advances only the grid slot at index i to its next dose step.
private fun toggleGridDose(i: Int, d: DoseDraft): DoseDraft {
    // Example: a tablet grid of [1, 0, 1] with i = 2 becomes [1, 0, 1.5].
    val grid = d.grid.mapIndexed { j, v -> if (j == i) nextGridDose(v, d.unit) else v }
    return d.copy(grid = grid)
}

private fun withCustomFrequency(v: String, draft: DoseDraft): DoseDraft = draft.copy(custom = v)

private fun setCustomText(set: ((DoseDraft) -> DoseDraft) -> Unit, v: String) {
    set { withCustomFrequency(v, it) }
}

@Composable
private fun FlowRowScope.timesChips(draft: DoseDraft, set: ((DoseDraft) -> DoseDraft) -> Unit) {
    // Offers 1 to 6 times a day. A seeded value outside that range, such as 8, is kept but no chip
    // shows as selected.
    for (n in 1..6) {
        val label = "${n}×"
        val selected = draft.times == n
        val onClick = remember(set, n) { { set { it.copy(times = n) } } }
        RxChip(label, selected, onClick, Modifier, true)
    }
}

@Composable
private fun FlowRowScope.hoursChips(draft: DoseDraft, set: ((DoseDraft) -> DoseDraft) -> Unit) {
    // Only these four intervals are offered. A seeded interval such as 24 keeps its value but no
    // chip shows as selected.
    val hours = listOf(4, 6, 8, 12)
    for (n in hours) {
        val label = "every $n h"
        val selected = draft.hours == n
        val onClick = remember(set, n) { { set { it.copy(hours = n) } } }
        RxChip(label, selected, onClick, Modifier, true)
    }
}

/**
 * Both helpers change only the mode and leave durValue and durUnit as they were.
 */
private fun durationContinueDraft(draft: DoseDraft) = draft.copy(durMode = DurMode.CONTINUE)
private fun durationAdvisedDraft(draft: DoseDraft) = draft.copy(durMode = DurMode.ADVISED)


@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.durationBodyContent(draft: DoseDraft, set: ((DoseDraft) -> DoseDraft) -> Unit) {
    // Any stepper change also selects the fixed-duration mode.
    DurationStepper(draft.durValue) { v -> set { it.copy(durMode = DurMode.FOR, durValue = v) } }
    FlowRow(
        modifier = Modifier.align(Alignment.CenterVertically),
        horizontalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        // One chip per duration unit, labelled with the enum name in lower case. A chip is
        // selected only in fixed-duration mode.
        TreatmentDuration.Unit.entries.forEach { u ->
            RxChip(
                u.name.lowercase(),
                draft.durMode == DurMode.FOR && draft.durUnit == u,
                onClick = { set { it.copy(durMode = DurMode.FOR, durUnit = u) } },
                compact = true
            )
        }
    }
}

// ── Helpers ──────────

private fun setThenDraft(draft: MutableState<DoseDraft>, f: (DoseDraft) -> DoseDraft) = draft.setThen(f)

/**
 * Removes the follow-up phase.
 */
private fun withoutThen(draft: DoseDraft): DoseDraft = draft.clearThen()

private fun noteTextChanged(draft: MutableState<DoseDraft>, v: String) = draft.setNote(v)

/**
 * Stores the typed timing as entered; toRegimen trims it.
 */
private fun timingTextChanged(draft: MutableState<DoseDraft>, v: String) = updateDraft(draft) { it.copy(customTiming = v) }

private fun currentDraft(draft: MutableState<DoseDraft>): DoseDraft = draft.value

private fun selectTiming(timing: DoseTiming, draft: MutableState<DoseDraft>) = setTiming(draft, timing)

private fun customTimingDraft(draft: DoseDraft): DoseDraft = draft.copy(timingCustomMode = true)

/**
 * Applies a tapped recent regimen through seedFromRegimen, which keeps the typed note.
 */
private fun applyRecentDose(item: PrescriptionItem, regimen: Regimen, draft: MutableState<DoseDraft>) =
    item.seedFromRegimen(draft, regimen)

private fun setPrnAsNeeded(draft: DoseDraft): DoseDraft = draft.copy(stat = false)

private fun setPrnStat(draft: DoseDraft): DoseDraft = draft.copy(stat = true)

/**
 * Bridges an explicit FlowRowScope into the scope-receiver chip builders; the other two slot
 * helpers work the same way.
 */
@Composable
private fun timesSlots(draft: DoseDraft, set: ((DoseDraft) -> DoseDraft) -> Unit, scope: FlowRowScope) =
    with(scope) { timesChips(draft, set) }

@Composable
private fun hoursSlots(draft: DoseDraft, set: ((DoseDraft) -> DoseDraft) -> Unit, scope: FlowRowScope) =
    with(scope) { hoursChips(draft, set) }

@Composable
private fun durationFlowContent(draft: DoseDraft, set: ((DoseDraft) -> DoseDraft) -> Unit, scope: FlowRowScope) =
    with(scope) { durationBodyContent(draft, set) }

private fun typedValue(typed: MutableState<String?>): String? = typed.value

private fun beforeValue(before: MutableState<Int>): Int = before.value

private fun decreaseStep(value: Int, focus: FocusManager, onChange: (Int) -> Unit) {
    // Focus is cleared first so the field leaves typed mode and shows the new value.
    focus.clearFocus()
    // Never goes below 1; at 1 the value stays 1.
    onChange(maxOf(1, value - 1))
}

private fun increaseStep(value: Int, focus: FocusManager, onChange: (Int) -> Unit) {
    focus.clearFocus()
    onChange(value + 1)
}

// Typed text keeps only digits, drops leading zeros and caps at 3 digits. Empty or all-zero text
// reports the value from when editing began.
private fun textChange(onChange: (Int) -> Unit, typed: MutableState<String?>, before: MutableState<Int>, text: String) {
    // Examples: "007" becomes "7", "1234" becomes "123", and "0" becomes "" after trimming.
    val digits = text.filter { it.isDigit() }.trimStart('0').take(3)
    // Storing the filtered text makes the field show only the accepted digits.
    typed.value = digits
    // Empty text reports the value from when focus was gained, so clearing the field does not
    // change the duration.
    onChange(digits.toIntOrNull() ?: before.value)
}

// The field starts empty on focus so typing replaces the number; leaving focus drops the typed text.
private fun focusChange(value: Int, typed: MutableState<String?>, before: MutableState<Int>, f: FocusState) {
    // Only the first focus gain records the value and empties the field.
    if (f.isFocused && typed.value == null) {
        before.value = value
        typed.value = ""
    } else if (!f.isFocused) {
        // Losing focus ends typed mode, so the field shows the value again.
        typed.value = null
    }
}
