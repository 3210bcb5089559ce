package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.dosing.DoseTiming
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.ui.components.RxChip

// This file holds one part of the dosage editor's top-level helpers: the timing
// chips, the frequency chips, the then-dose and note updates, and the row of
// recently used regimens. The members below are declared elsewhere in this file
// and are used by the code here:
//
// @Composable private fun RecentDoseChip(text: String, selected: Boolean, onClick: () -> Unit)
// private fun freqModeLabel(mode: FreqMode): String
// private fun currentDraft(draft: MutableState<DoseDraft>): DoseDraft
// private fun selectTiming(timing: DoseTiming, draft: MutableState<DoseDraft>)
// private fun applyRecentDose(item: PrescriptionItem, regimen: Regimen, draft: MutableState<DoseDraft>)
// private fun customTimingDraft(draft: DoseDraft): DoseDraft
// internal fun setDraft(draft: MutableState<DoseDraft>, transform: (DoseDraft) -> DoseDraft)

// ─────────────────────────── Zeitpunkt ───────────────────────────

/**
 * Zeitpunkt-Chips: ein Chip je Zeitpunkt, dazu ein „Custom"-Chip für einen freien Zeitpunkt.
 */
@Composable
private fun FlowRowScope.TimingChips(
    draft: MutableState<DoseDraft>,
) {
    DoseTiming.entries.forEach { tm ->
        val chip = DoseTiming.chip(tm)
        // A timing chip shows as selected only outside custom mode, so it never lights up together
        // with the Custom chip.
        RxChip(
            label = chip,
            selected = !currentDraft(draft).timingCustomMode && currentDraft(draft).timing == tm,
            onClick = { selectTiming(tm, draft) },
            enabled = true,
        )
    }
    RxChip(
        label = "Custom",
        selected = currentDraft(draft).timingCustomMode,
        onClick = { setDraft(draft) { customTimingDraft(it) } },
        enabled = true,
    )
}

/** Folgedosis als Kopie des Entwurfs mit fortlaufender Dauer und ohne eigene Folgedosis. */
internal fun DoseDraft.continueThen(): DoseDraft = copy(then = copy(durMode = DurMode.CONTINUE, then = null))

/**
 * When there is no follow-up dose, then stays null and f is not called.
 */
private fun DoseDraft.mapThen(f: (DoseDraft) -> DoseDraft): DoseDraft = copy(then = then?.let(f))

/**
 * Drops the whole follow-up chain, including any nested follow-ups.
 */
private fun DoseDraft.clearThen(): DoseDraft = copy(then = null)

/**
 * Changes only the follow-up dose; does nothing if the draft has none.
 */
private fun MutableState<DoseDraft>.setThen(
    f: (DoseDraft) -> DoseDraft,
) = setDraft(this) { it.mapThen(f) }

/**
 * Frequenz-Chips eines Dosis-Entwurfs.
 */
@Composable
private fun FlowRowScope.FreqModeChips(
    next: DoseDraft,
    setThen: ((DoseDraft) -> DoseDraft) -> Unit,
) {
    // The selection is read from next, but a click goes through setThen, so the change lands
    // wherever that callback writes.
    FreqMode.entries.forEach { fm ->
        RxChip(
            label = freqModeLabel(fm),
            selected = next.freq == fm,
            onClick = { setThen { f -> f.copy(freq = fm) } },
            enabled = true,
        )
    }
}

private fun MutableState<DoseDraft>.setNote(
    v: String,
) = setDraft(this) { it.copy(note = v) }

@Composable
private fun RecentDosesRow(
    recent: List<Regimen>,
    line: String,
    draft: MutableState<DoseDraft>,
    item: PrescriptionItem,
) {
    // Scrolls sideways so any number of recent regimens fits in one row.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A chip counts as selected by comparing its instruction text, so regimens with the same
        // text are all marked together.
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
