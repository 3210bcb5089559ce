package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.dosing.DosageUnit
import com.tn.rxindexapp.domain.model.dosing.DoseTiming
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.theme.rxColors

@Composable
private fun DialogContent(
    target: DosageTarget,
    recent: List<Regimen>,
    onConfirm: (PrescriptionItem) -> Unit,
    onDismiss: () -> Unit,
) {
    // Width is 60% of the available space, capped at 740dp: 1000dp gives 600dp, and 1400dp gives
    // 740dp. The clip comes before the background so the fill takes the rounded corners.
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

@Composable
private fun ColumnScope.SheetContent(
    target: DosageTarget,
    recent: List<Regimen>,
    onConfirm: (PrescriptionItem) -> Unit,
    onDismiss: () -> Unit,
) {
    DosageEditorContent(target, recent, onConfirm, onDismiss, showClose = false)
}

// Rebuilds the draft from the item and the chosen regimen, keeping the note already typed.
private fun PrescriptionItem.seedFromRegimen(draft: MutableState<DoseDraft>, r: Regimen) {
    // Only the note survives from the current draft; every other field comes from the item and the
    // regimen.
    setDraft(draft) { d -> baseDraft(this).seededFrom(r).copy(note = d.note) }
}

// ── Dose amount and unit ───────────────────────────────────────────────────────

private fun setCustomLabel(draft: MutableState<DoseDraft>, v: String) = setDraft(draft) { it.copy(customLabel = v) }

private fun setAmount(draft: MutableState<DoseDraft>, v: Double) = setDraft(draft) { it.copy(amount = v) }

@Composable
private fun FlowRowScope.UnitChips(units: List<DosageUnit>, draft: MutableState<DoseDraft>) {
    // A unit chip shows as selected only outside custom mode, so it is never highlighted alongside
    // Custom. Tapping one also leaves custom mode.
    units.forEach { u ->
        RxChip(
            label = metaOf(u).label,
            isSelected = !draft.value.customMode && draft.value.unit == u,
            onClick = { setDraft(draft) { it.copy(unit = u, customMode = false) } },
            compact = true,
        )
    }
    // Entering custom mode keeps the stored unit, so the draft still holds that unit while Custom
    // is selected.
    RxChip(
        label = "Custom",
        isSelected = draft.value.customMode,
        onClick = { setDraft(draft) { it.copy(customMode = true) } },
        compact = true,
    )
}

// ── Frequency chips ────────────────────────────────────────────────────────────

@Composable
private fun FlowRowScope.FreqChips(draft: MutableState<DoseDraft>) {
    FreqMode.entries.forEach { m ->
        RxChip(
            label = freqModeLabel(m),
            isSelected = draft.value.freq == m,
            onClick = { setDraft(draft) { it.copy(freq = m) } },
            compact = true,
        )
    }
}

// ── Instructions ───────────────────────────────────────────────────────────────

private fun setInstructions(draft: MutableState<DoseDraft>, v: String) = setDraft(draft) { it.copy(instructions = v) }

// ── Timing ─────────────────────────────────────────────────────────────────────

// In custom mode a tap picks the preset and leaves custom mode; otherwise tapping the
// selected timing again clears it.
private fun setTiming(draft: MutableState<DoseDraft>, t: DoseTiming) = setDraft(draft) {
    // In custom mode a tap on the current timing selects it rather than clearing it.
    if (it.timingCustomMode) it.copy(timing = t, timingCustomMode = false)
    else it.copy(timing = if (it.timing == t) null else t)
}

/**
 * The preset timing is kept, and the next setTiming call replaces it.
 */
private fun setTimingCustom(draft: MutableState<DoseDraft>) = setDraft(draft) { it.copy(timingCustomMode = true) }
