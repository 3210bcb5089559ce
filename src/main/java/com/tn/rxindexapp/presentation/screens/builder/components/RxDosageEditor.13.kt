package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.theme.RxColors

@Composable
private fun timingSection(draftDelegate: MutableState<DoseDraft>) {
    // The free-text field appears only in custom mode, while the chips below always render.
    if (draftDelegate.value.timingCustomMode) {
        val customTiming = draftDelegate.value.customTiming
        val modifier = Modifier.fillMaxWidth()
        // Keyed on the state holder, so the text field keeps the same callback across
        // recompositions and gets a new one only when a different holder is passed.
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
private fun durationSection(draftDelegate: MutableState<DoseDraft>) {
    val draft = draftDelegate.value
    val set = remember(draftDelegate) {
        { transform: (DoseDraft) -> DoseDraft -> updateDraft(draftDelegate, transform) }
    }
    DurationBody(draft, set)
}

@Composable
private fun closeButton(draftDelegate: MutableState<DoseDraft>, c: RxColors) {
    val close = Icons.Filled.Close
    val modifier1 = Modifier.size(16.dp)
    val onClick = remember(draftDelegate) { { updateDraft(draftDelegate) { removedDraft(it) }
        } }
    Icon(close, "Remove", modifier1.clickable(onClick = onClick), c.ink3)
}

@Composable
private fun frequencySection(next: DoseDraft, setThen: ((DoseDraft) -> DoseDraft) -> Unit, compact: Boolean) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        quickPresetChips(next, setThen)
    }
    FreqBody(next, setThen, compact)
    DurationBody(next, setThen)
}

@Composable
private fun noteSection(draftDelegate: MutableState<DoseDraft>) {
    val note = draftDelegate.value.note
    val modifier = Modifier.fillMaxWidth()
    val onChange = remember(draftDelegate) { { v: String -> noteTextChanged(draftDelegate, v) } }
    RxTextField(note, onChange, modifier, "e.g. shake well before use · take with plenty of water")
}

/**
 * Reads and writes the whole draft in one step, so transform should return a new copy rather than
 * change its input; assigning the value triggers recomposition of readers.
 */
internal fun updateDraft(draftDelegate: MutableState<DoseDraft>, transform: (DoseDraft) -> DoseDraft) {
    draftDelegate.value = transform(draftDelegate.value)
}

// Advances only the grid slot at index i to its next dose step.
private fun replaceGridDose(i: Int, d: DoseDraft): DoseDraft {
    // mapIndexed leaves every other slot untouched, and an out-of-range i matches no slot, so the
    // grid comes back unchanged.
    val grid = d.grid.mapIndexed { j, v -> if (j == i) nextGridDose(v, d.unit) else v }
    return d.copy(grid = grid)
}

private fun timingCustomOff(draft: DoseDraft): DoseDraft = draft.copy(freqCustomMode = false)

private fun timingCustomOn(draft: DoseDraft): DoseDraft = draft.copy(freqCustomMode = true)

private fun withCustomTiming(v: String, draft: DoseDraft): DoseDraft = draft.copy(customFreq = v)

private fun customTimingChanged(set: ((DoseDraft) -> DoseDraft) -> Unit, v: String) {
    set { withCustomTiming(v, it) }
}

@Composable
private fun FlowRowScope.timesChips(draft: DoseDraft, set: ((DoseDraft) -> DoseDraft) -> Unit) {
    for (n in 1..6) {
        val label = "${n}×"
        // Only counts 1 to 6 have a chip; any other times value shows no chip selected.
        val selected = draft.times == n
        // Keyed on set and n, so each chip's callback is rebuilt when the caller supplies a new
        // setter.
        val onClick = remember(set, n) { { set { it.copy(times = n) } } }
        RxChip(label, selected, onClick, Modifier, true)
    }
}

@Composable
private fun FlowRowScope.hoursChips(draft: DoseDraft, set: ((DoseDraft) -> DoseDraft) -> Unit) {
    val hours = listOf(4, 6, 8, 12)
    for (n in hours) {
        val label = "every $n h"
        // Only 4, 6, 8 and 12 have chips; any other hours value shows no chip selected.
        val selected = draft.hours == n
        val onClick = remember(set, n) { { set { it.copy(hours = n) } } }
        RxChip(label, selected, onClick, Modifier, true)
    }
}
