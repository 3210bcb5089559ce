package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.domain.model.dosing.TreatmentDuration
import com.tn.rxindexapp.ui.components.RxChip

private fun continueDuration(draft: DoseDraft) = draft.copy(durMode = DurMode.CONTINUE, durText = null)
private fun advisedDuration(draft: DoseDraft) = draft.copy(durMode = DurMode.ADVISED, durText = null)


@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.durationBodyContent(draft: DoseDraft, set: (DoseDraft.() -> DoseDraft) -> Unit) {
    // Changing the count or unit switches the mode to FOR.
    DurationStepper(draft.durValue) { v -> set { copy(durMode = DurMode.FOR, durValue = v) } }
    FlowRow(
        modifier = Modifier.align(Alignment.CenterVertically),
        horizontalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        // A chip is selected only in FOR mode. Other modes highlight none, though durUnit is kept.
        TreatmentDuration.Unit.entries.forEach { u ->
            RxChip(
                u.name.lowercase(),
                draft.durMode == DurMode.FOR && draft.durUnit == u,
                onClick = { set { copy(durMode = DurMode.FOR, durUnit = u) } },
                compact = true
            )
        }
    }
}

@Composable
private fun DurationStepper(value: Int, onChange: (Int) -> Unit) {
    val focusManager = LocalFocusManager.current
    // Clears focus first so the field shows the new value, not stale typed text. Never goes below
    // 1.
    val dec = {
        focusManager.clearFocus()
        onChange(maxOf(1, value - 1))
    }
    // No upper bound here, unlike the 999 cap on typed input.
    val inc = {
        focusManager.clearFocus()
        onChange(value + 1)
    }
    // Text being typed while the field has focus; null shows the current value
    val typed: MutableState<String?> = remember { mutableStateOf(null) }
    // Value at the moment editing started, used while the typed text is not a number
    val before: MutableState<Int> = remember { mutableStateOf(value) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        RoundStepButton(Icons.Default.Remove, "Decrease", dec)
        // Typed text keeps only digits, drops leading zeros and caps at 3 digits, so "0075"
        // becomes "75" and the limit is 999. Empty or all-zero text reports the value from when
        // editing began.
        BasicTextField(
            value = typed.value ?: value.toString(),
            onValueChange = { text ->
                val digits = text.filter { it.isDigit() }.trimStart('0').take(3)
                typed.value = digits
                onChange(digits.toIntOrNull() ?: before.value)
            },
            modifier = Modifier.onFocusChanged { f ->
                if (f.isFocused && typed.value == null) {
                    before.value = value
                    // The field starts empty on focus so typing replaces the number instead of
                    // appending to it.
                    typed.value = ""
                } else if (!f.isFocused) {
                    // Leaving focus drops the typed text, so an emptied field shows the current
                    // value again.
                    typed.value = null
                }
            },
            singleLine = true
        )
        RoundStepButton(Icons.Default.Add, "Increase", inc)
    }
}
