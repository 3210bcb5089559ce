package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.theme.RxColors

// Suggestion chips under the draft field; tapping one adds it.
@Composable
private fun FlowRowScope.clinDraftMatches(
    matches: List<String>,
    c: com.tn.rxindexapp.ui.theme.RxColors,
    onAdd: (String) -> Unit,
    onQueryChange: (String) -> Unit,
    text: androidx.compose.runtime.MutableState<String>,
) {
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
            // No content description, because the chip text beside it carries the meaning.
            Icon(Icons.Filled.Add, null, modifier = Modifier.size(13.dp), tint = c.green)
            Text(s, fontSize = 13.sp, color = c.ink, fontWeight = FontWeight.Medium)
        }
    }
}

@Composable
private fun FlowRowScope.clinQuickChips(
    labels: List<String>,
    lines: List<String>,
    onRemove: (String) -> Unit,
    onAdd: (String) -> Unit,
) {
    labels.forEach { l ->
        val on = l in lines
        // A tap removes the label if it is already in the lines and adds it otherwise.
        com.tn.rxindexapp.ui.components.RxChip(l, on, onClick = { if (on) onRemove(l) else onAdd(l) }, compact = true)
    }
}

private fun clinDraftUpdate(
    onQueryChange: (String) -> Unit,
    text: MutableState<String>,
    value: String,
) {
    text.value = value
    // The field and the query are always set together, so the suggestions reflect exactly what the
    // field shows.
    onQueryChange(value)
}

// Adds the trimmed text (the current field text by default) and clears the field.
private fun clinDraftCommit(
    onAdd: (String) -> Unit,
    text: MutableState<String>,
    onQueryChange: (String) -> Unit,
    value: String = text.value,
) {
    val t = value.trim()
    // A blank or whitespace-only draft adds nothing and leaves the field as typed, so "  " stays
    // in the field rather than being cleared.
    if (t.isNotEmpty()) {
        onAdd(t)
        // Clearing goes through clinDraftUpdate so the query callback also receives "" and the
        // suggestions follow the emptied field.
        clinDraftUpdate(onQueryChange, text, "")
    }
}
