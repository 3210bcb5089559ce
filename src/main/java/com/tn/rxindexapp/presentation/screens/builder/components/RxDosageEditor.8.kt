package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.theme.rxColors

@Composable
private fun DurationStepper(
    value: Int,
    onChange: (Int) -> Unit,
) {
    val focus = LocalFocusManager.current
    // Null means there is no typed text, and the field then shows the value.
    val typedState = remember { mutableStateOf<String?>(null) }
    val beforeState = remember { mutableStateOf(value) }
    val typed = typedValue(typedState)
    // Show the typed text while it still matches the current value;
    // otherwise fall back to the value itself.
    val display = when {
        typed == null -> value.toString()
        // A cleared field stays empty only while the value is still the one stored in beforeState;
        // if the value moves (say, by a step button), the number comes back.
        typed.isEmpty() && value == beforeValue(beforeState) -> ""
        // Text that parses to the current value is kept as typed, so "05" for a value of 5 stays
        // "05" rather than being rewritten to "5".
        typed.toIntOrNull() == value -> typed
        else -> value.toString()
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RoundStepButton(
            icon = Icons.Filled.Remove,
            description = "decrease",
            onClick = { decreaseStep(value, focus, onChange) },
        )
        RxTextField(
            value = display,
            onValueChange = { text -> textChange(onChange, typedState, beforeState, text) },
            placeholder = value.toString(),
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done,
            textAlign = TextAlign.Center,
            textSize = 18.sp,
            singleLine = true,
            modifier = Modifier
                .width(64.dp)
                .onFocusChanged { f: FocusState -> focusChange(value, typedState, beforeState, f) },
        )
        RoundStepButton(
            icon = Icons.Filled.Add,
            description = "increase",
            onClick = { increaseStep(value, focus, onChange) },
        )
    }
}

@Composable
private fun RoundStepButton(
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
) {
    val c = rxColors
    Box(
        modifier = Modifier
            .minimumInteractiveComponentSize()
            .size(40.dp)
            .clip(CircleShape)
            .background(c.greenLt)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = description,
            modifier = Modifier.size(20.dp),
            tint = c.green,
        )
    }
}
