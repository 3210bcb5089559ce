package com.tn.rxindexapp.presentation.screens.builder.clinical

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * A single clinical entry chip that switches between an inline editor and a
 * read-only label.
 */
@Composable
private fun ClinChip(text: String, onChange: (String) -> Unit, onDelete: () -> Unit) {
    val c = rxColors
    var editing by remember { mutableStateOf(false) }
    // Keying on text resets the draft whenever the parent supplies a new value, so an external
    // change replaces any stale edit.
    var draft by remember(text) { mutableStateOf(text) }
    val fr = remember { FocusRequester() }

    // An emptied draft removes the chip; otherwise the edited text is reported.
    fun commit() {
        val value = draft.trim()
        // The trimmed value is compared, so "abc " for text "abc" reports nothing; onChange fires
        // only on a real change.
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
            // Cancel restores the draft and leaves edit mode without calling onChange or onDelete.
            RawLineField(draft, { draft = it }, { commit() }, modifier = Modifier.weight(1f), focusRequester = fr, onCancel = { draft = text; editing = false })
            // Unit keys this to the edit row's entry into composition, so focus is requested once
            // each time editing starts, after the field has attached the requester.
            LaunchedEffect(Unit) { fr.requestFocus() }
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
            // Reseeding the draft matters because commit leaves it as typed (e.g. "abc "), and
            // editing should start from the current text.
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
            Icon(Icons.Filled.Close, "Delete", tint = c.green, modifier = Modifier.size(15.dp).clickable(onClick = onDelete))
        }
    }
}
