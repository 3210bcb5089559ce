/*
 * Shows a wrapping list of text chips, one per line, each of which can be tapped to edit inline or
 * removed with a close icon. ClinLines lays the chips out in a FlowRow inside a vertically
 * scrolling column capped at maxHeight. It maps each chip's change or delete back to that line's
 * index. Each ClinChip keeps a local draft and an editing flag, and while editing it swaps its
 * label for RawLineField. RawLineField calls back on the keyboard's Done or on losing focus, and
 * the chip's commit then trims the draft and reports a delete, a change, or nothing.
 */
package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.RxIcons
import com.tn.rxindexapp.ui.theme.RxTheme
import com.tn.rxindexapp.ui.theme.SpaceMono

/**
 * Single-line field whose text is owned by the caller through value and onValueChange; Done both
 * commits and hides the software keyboard.
 */
@Composable
private fun RawLineField(
    value: String,
    onValueChange: (String) -> Unit,
    onCommit: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester = remember { FocusRequester() },
    placeholder: String = "",
    commitOnBlur: Boolean = true,
) {
    val c = RxTheme.colors
    val keyboard = LocalSoftwareKeyboardController.current
    // onFocusChanged can report an unfocused state before the user ever enters the field, so this
    // flag keeps that first report from counting as a blur commit.
    var hadFocus by remember { mutableStateOf(false) }
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true,
        textStyle = TextStyle(color = c.ink, fontSize = 15.sp, lineHeight = 20.sp),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onCommit(); keyboard?.hide() }),
        modifier = modifier
            .focusRequester(focusRequester)
            // Losing focus commits only after the field has actually held focus once.
            .onFocusChanged { if (it.isFocused) hadFocus = true
                              else if (hadFocus && commitOnBlur) onCommit() },
        decorationBox = { inner ->
            Box(contentAlignment = Alignment.CenterStart) {
                // The placeholder sits under the inner text field and appears only while the value
                // is empty and a placeholder was given.
                if (value.isEmpty() && placeholder.isNotEmpty()) Text(placeholder, color = c.ink3, fontSize = 15.sp)
                inner()
            }
        },
    )
}

/**
 * A raw-line chip. Holds a local draft while edited; commits on the keyboard's Done or
 * once the field loses focus. A draft left empty deletes the line, an unchanged one is
 * not reported.
 */
@Composable
private fun ClinChip(text: String, onChange: (String) -> Unit, onDelete: () -> Unit) {
    val c = RxTheme.colors
    // The draft is seeded from text once per chip instance, and a new key in ClinLines gives a
    // fresh instance, so a changed line starts with its new text.
    var draft by remember { mutableStateOf(text) }
    var editing by remember { mutableStateOf(false) }
    fun commit() {
        // This makes commit run at most once per edit, so a second call, such as a blur after
        // Done, reports nothing.
        if (!editing) return
        val t = draft.trim()
        // With text "abc", a draft of "  abc " trims to "abc" and reports nothing, "   " trims to
        // empty and calls onDelete, and " abd" calls onChange("abd").
        if (t.isEmpty()) onDelete() else if (t != text) onChange(t)
        editing = false
    }
    val focus = remember { FocusRequester() }
    val amber = c.amber
    val inkC = c.ink
    val PillShape = RoundedCornerShape(percent = 50)
    if (editing) {
        // Runs each time the editing branch enters composition, moving focus into the field so
        // that hadFocus is set and a later blur can commit.
        LaunchedEffect(Unit) { focus.requestFocus() }
        Box(
            Modifier.clip(PillShape).background(c.bg).border(1.5.dp, amber, PillShape),
            contentAlignment = Alignment.CenterStart,
        ) {
            RawLineField(
                value = draft,
                onValueChange = { draft = it },
                onCommit = { commit() },
                onCancel = { draft = text; editing = false },
                modifier = Modifier
                    .widthIn(min = 32.dp, max = 300.dp)
                    .padding(horizontal = 10.dp, vertical = 2.dp),
                focusRequester = focus,
            )
        }
    } else {
        Box(
            Modifier.clip(PillShape)
                .background(c.bg)
                .border(1.dp, c.rule, PillShape)
                .clickable { draft = text; editing = true }
                .padding(start = 10.dp, top = 2.dp, bottom = 2.dp)
                .horizontalScroll(rememberScrollState()),
            contentAlignment = Alignment.CenterStart,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text,
                    color = inkC,
                    fontFamily = SpaceMono,
                    fontSize = 14.sp,
                    letterSpacing = 0.5.sp,
                    lineHeight = 18.sp,
                    softWrap = false,
                )
                Spacer(Modifier.width(2.dp))
                // The close icon calls onDelete directly without entering edit mode, and it shows
                // no ripple because indication is null.
                Icon(
                    RxIcons.close,
                    contentDescription = "Delete item",
                    tint = c.ink2,
                    modifier = Modifier
                        .size(16.dp)
                        .clip(CircleShape)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClickLabel = "Delete item",
                            role = Role.Button,
                            onClick = onDelete,
                        ),
                )
            }
        }
    }
}

/** The editable raw-line chips, wrapping like a tag list. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ClinLines(
    lines: List<String>,
    onSet: (Int, String) -> Unit,
    onRemove: (Int) -> Unit,
    modifier: Modifier = Modifier,
    maxHeight: Dp = Dp.Unspecified,
) {
    // An empty list composes nothing, so it takes up no space.
    if (lines.isEmpty()) return
    // With the default Dp.Unspecified the height is left unbounded, and with a real value the
    // column scrolls once its content grows past it.
    Column(modifier.heightIn(max = maxHeight).verticalScroll(rememberScrollState())) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            lines.forEachIndexed { i, l ->
                key(i, l) {
                    // Each callback captures the index i from this composition, so onSet and
                    // onRemove refer to the line's position at that time.
                    ClinChip(text = l,
                             onChange = { new -> onSet(i, new) },
                             onDelete = { onRemove(i) })
                }
            }
        }
    }
}
