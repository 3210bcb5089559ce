/*
 * Stacks a caller-given label over one text field in a full-width column. The value, the change
 * callback, the placeholder, the optional icon and the keyboard type are all handed straight to
 * the field; the column keeps no state.
 */
package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors

/** Labelled form field: a small bold label above an [RxTextField]. */
@Composable
fun RxAuthField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    icon: ImageVector? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // fillMaxWidth is added after the caller's modifier, so the column always fills the width it
    // is allowed. The gap between label and field is 6 dp.
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The label has no line limit, so a long label wraps instead of being cut off.
        Text(label, color = rxColors.ink2, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        // The text is whatever the caller passes in; onValueChange has to feed new text back to
        // value for the field to change.
        RxTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = placeholder,
            leadingIcon = icon,
            keyboardType = keyboardType,
        )
    }
}
