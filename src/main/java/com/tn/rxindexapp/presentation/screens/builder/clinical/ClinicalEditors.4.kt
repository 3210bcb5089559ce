package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.DmSans
import com.tn.rxindexapp.ui.theme.rxColors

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
    var text by remember { mutableStateOf("") }
    val fr = remember { FocusRequester() }
    // Recomputed when the text, the list or the provider changes. The query is trimmed, and a
    // blank query shows no chips. Entries equal to the query, ignoring case, are dropped because
    // adding them would only repeat what is typed. At most 6 chips are shown. Example: " asp "
    // with ["Aspirin", "ASP"] gives ["Aspirin"].
    val matches = remember(text, suggestions, suggestProvider) {
        val q = text.trim()
        if (q.isEmpty()) emptyList()
        else if (suggestProvider != null) suggestProvider(q).filter { !it.equals(q, true) }.take(6)
        else suggestions.filter { it.contains(q, true) && !it.equals(q, true) }.take(6)
    }

    // Keeps the local text and onQueryChange in step, so every edit and clear reaches the
    // listener.
    fun update(value: String) { text = value; onQueryChange(value) }
    // Typed text goes through DelimSplit, so one entry can add several items. The field is cleared
    // only when the split yields at least one item. Otherwise onAdd is not called and the text
    // stays.
    fun commit(s: String = text) {
        val items = DelimSplit(s)
        if (items.isNotEmpty()) { items.forEach(onAdd); update("") }
    }

    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                Modifier.weight(1f)
                    .clip(RoundedCornerShape(11.dp)).background(c.card)
                    .border(1.5.dp, c.line2, RoundedCornerShape(11.dp)).padding(horizontal = 13.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RawLineField(
                    value = text,
                    onValueChange = { update(it) },
                    onSubmit = { commit() },
                    onClear = { update("") },
                    modifier = Modifier.fillMaxWidth(),
                    focusRequester = fr,
                    placeholder = placeholder,
                    singleLine = false,
                )
            }
            Box(
                Modifier.size(42.dp).clip(RoundedCornerShape(11.dp)).background(c.green)
                    .clickable { commit() },
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Add, "Add", tint = Color.White, modifier = Modifier.size(21.dp)) }
        }
        if (matches.isNotEmpty()) {
            FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                matches.forEach { m ->
                    Box(
                        Modifier.clip(RoundedCornerShape(8.dp)).background(c.brandMuted).clickable {
                            // A chip adds its text as one item without going through DelimSplit.
                            // It clears the field and reports the empty query, just like
                            // update("").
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
    // With onPairAdd set, each item goes through OnIndApply. Without it, items go straight to
    // onAdd and onUpdate is never used.
    ClinDraft(placeholder = placeholder, suggestions = suggestions, modifier = modifier, onAdd = { f -> if (onPairAdd != null) OnIndApply(f, false, onAdd, onPairAdd, onUpdate) else onAdd(f) })
}
