package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.SelectableDates
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * Allowed dates for the follow-up picker: dates from today onward and years from the
 * current year onward.
 */
private val FollowUpDates = object : SelectableDates {
    // Inclusive comparison, so a date equal to todayUtcMillis() stays selectable.
    override fun isSelectableDate(utcTimeMillis: Long): Boolean = utcTimeMillis >= todayUtcMillis()
    override fun isSelectableYear(year: Int): Boolean = year >= currentYear()
}

// ───────────────────────── Shared editors ─────────────────────────

/**
 * A minimal single-line free-text field without material chrome.
 *
 * - Enter (hardware or IME Done) → [onCommit].
 * - Escape → [onCancel].
 * - [commitOnBlur] decides whether losing focus commits the value.
 */
@Composable
private fun RawLineField(
    value: String,
    onValueChange: (String) -> Unit,
    onCommit: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    placeholder: String = "",
    commitOnBlur: Boolean = true,
) {
    val c = rxColors
    val keyboard = LocalSoftwareKeyboardController.current
    // Kept across recompositions so the focus handler can compare the new focus state with an
    // earlier one.
    val hadFocus = remember { mutableStateOf(false) }

    // The remember blocks are keyed on their callbacks, so a recomposition with new onCommit,
    // onCancel or commitOnBlur rebuilds the handlers instead of keeping stale ones.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true,
        textStyle = TextStyle(fontSize = 15.sp, color = c.ink),
        cursorBrush = SolidColor(c.green),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
        // Hardware-keyboard Enter/Escape are handled through onPreviewKeyEvent below.
        keyboardActions = remember(onCommit, keyboard) { KeyboardActions(onDone = { rawLineFieldOnDone(onCommit, keyboard, this) }) },
        modifier = modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged(remember(commitOnBlur, onCommit) { { state -> rawLineFieldOnFocus(commitOnBlur, onCommit, hadFocus, state) } })
            .onPreviewKeyEvent(remember(onCancel, onCommit) {
                {
                    // Only KeyDown is acted on, so each key press commits or cancels once.
                    // Returning true consumes the event before the text field sees it. KeyUp and
                    // other keys return false and pass through.
                    if (it.type == KeyEventType.KeyDown) when (it.key) {
                        // Both the main and numpad Enter keys commit, since hardware Enter does
                        // not trigger the IME Done action.
                        Key.Enter, Key.NumPadEnter -> { onCommit(); true }
                        Key.Escape -> { onCancel(); true }
                        else -> false
                    } else false
                }
            }),
        decorationBox = { inner -> rawLineFieldContent(value, placeholder, c, inner) },
    )
}
