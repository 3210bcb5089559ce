package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * How far the focus ring reaches past each edge. It is also added to the corner radius.
 */
private val FocusRingWidth = 3.dp

/**
 * Rounded input — icon + text (+ optional trailing action) on a card-coloured
 * round rect with an outline. The whole control glows green when focused.
 *
 * [keyboardType] / [imeAction] are passed into the field's KeyboardOptions.
 * [onImeAction] fires on the keyboard's action key (enter/done/search/etc.).
 * [textAlign] aligns the typed value (e.g. right-aligned price / quantity fields).
 */
@Composable
fun RxTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    leadingIcon: ImageVector? = null,
    trailing: (@Composable () -> Unit)? = null,
    singleLine: Boolean = true,
    minLines: Int = 1,
    maxLines: Int = Int.MAX_VALUE,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Default,
    textAlign: TextAlign = TextAlign.Start,
    fontSize: TextUnit = 15.sp,
    background: Color = rxColors.card,
    borderColor: Color = rxColors.line2,
    radius: Dp = 12.dp,
    focusRequester: FocusRequester? = null,
    onImeAction: (() -> Unit)? = null,
    /**
     * Pressing Enter commits (runs "done": [onImeAction], hides the keyboard, clears focus)
     * instead of inserting a newline; typed newlines are replaced with spaces.
     */
    enterEndsEditing: Boolean = false,
) {
    val c = rxColors
    val keyboard = LocalSoftwareKeyboardController.current
    val focus = LocalFocusManager.current
    // Shared by hardware Enter and every IME action when enterEndsEditing is set. onImeAction runs
    // first, while the field still holds focus and the latest value. The keyboard controller can
    // be null, in which case hiding is skipped.
    val endEditing = {
        onImeAction?.invoke()
        keyboard?.hide()
        focus.clearFocus()
    }
    // Tracked so the field can glow while it holds focus. Local to the field, so callers don't
    // have to thread a focus flag through just for styling.
    var focused by remember { mutableStateOf(false) }
    // Soft green ring painted around the field while it has focus.
    val ringColor = c.green.copy(alpha = 0.14f)
    // Multi-line fields get slightly more vertical padding and top alignment. That keeps the icon
    // beside the first line instead of centred on a tall box.
    Row(
        modifier
            // drawBehind paints beneath the clipped, bordered field, so the ring extends
            // FocusRingWidth past the field's edges.
            .drawBehind {
                // Nothing is painted while unfocused, so the ring never shows on an idle field.
                if (!focused) return@drawBehind
                // Adding spread to the corner radius keeps the ring's curve concentric with the
                // field's. With radius 12.dp and spread 3.dp the ring corner is 15dp. At density 1
                // a 200×44 px field gets a 206×50 ring drawn from (-3, -3).
                val spread = FocusRingWidth.toPx()
                drawRoundRect(
                    color = ringColor,
                    topLeft = Offset(-spread, -spread),
                    size = Size(size.width + spread * 2, size.height + spread * 2),
                    cornerRadius = CornerRadius(radius.toPx() + spread),
                )
            }
            .clip(RoundedCornerShape(radius))
            .background(background)
            // The outline stays in both states; focus switches it to the accent colour.
            .border(
                1.5.dp,
                if (focused) c.green else borderColor,
                RoundedCornerShape(radius),
            )
            .padding(horizontal = 13.dp, vertical = if (minLines > 1) 12.dp else 11.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = if (minLines > 1) Alignment.Top else Alignment.CenterVertically,
    ) {
        // With no icon there is no child here, so spacedBy adds no leading gap.
        if (leadingIcon != null) {
            Icon(leadingIcon, null, tint = c.green, modifier = Modifier.size(19.dp))
        }
        // weight(1f) gives the text area all width left after the icon and trailing content, which
        // keeps the trailing slot pinned to the end edge.
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // Placeholder and field overlap in the same Box rather than stacking.
            if (value.isEmpty() && placeholder.isNotEmpty()) {
                // Uses the same fontSize and textAlign as the field, so the hint sits where typed
                // text will appear. It is drawn first, so the field lies on top of it.
                Text(
                    placeholder,
                    color = c.ink3, fontSize = fontSize,
                    style = TextStyle(textAlign = textAlign),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // When enter ends editing, newlines that reach the value are replaced with spaces.
            val onChange: (String) -> Unit = if (enterEndsEditing) {
                { raw -> onValueChange(raw.replace("\n", " ")) }
            } else onValueChange
            // keyboardActions below are built only when onImeAction is non-null or
            // enterEndsEditing is set. So when enterEndsEditing is false, onImeAction is non-null
            // and the !! calls cannot fail.
            BasicTextField(
                value = value, onValueChange = onChange,
                // fillMaxWidth so textAlign has room to act; harmless for left-aligned fields.
                modifier = Modifier.fillMaxWidth()
                    .onFocusChanged { focused = it.isFocused }
                    // A hardware Enter commits instead of inserting a newline.
                    .then(if (enterEndsEditing) Modifier.onPreviewKeyEvent { e ->
                        val enter = e.key == Key.Enter || e.key == Key.NumPadEnter
                        // Only Enter and NumPadEnter are intercepted. Every other key returns
                        // false and reaches the field as usual.
                        if (enter) {
                            // Act on KeyDown only so one keystroke runs "done" once.
                            if (e.type == KeyEventType.KeyDown) endEditing()
                            true // consume either way so no newline lands
                        } else false
                    } else Modifier)
                    .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
                textStyle = TextStyle(color = c.ink, fontSize = fontSize, textAlign = textAlign),
                singleLine = singleLine, minLines = minLines, maxLines = if (singleLine) 1 else maxLines,
                // Cursor in the accent green; the value text stays ink via textStyle.
                cursorBrush = SolidColor(c.green),
                // Routes the keyboard's action key to endEditing or onImeAction.
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
                keyboardActions = if (onImeAction != null || enterEndsEditing) KeyboardActions(
                    onDone = { (if (enterEndsEditing) endEditing else onImeAction!!)() },
                    onGo = { (if (enterEndsEditing) endEditing else onImeAction!!)() },
                    onSearch = { (if (enterEndsEditing) endEditing else onImeAction!!)() },
                    onSend = { (if (enterEndsEditing) endEditing else onImeAction!!)() },
                    onNext = { (if (enterEndsEditing) endEditing else onImeAction!!)() },
                ) else KeyboardActions.Default,
            )
        }
        // Placed after the weighted Box, so it always sits at the end edge and keeps its own
        // width.
        trailing?.invoke()
    }
}
