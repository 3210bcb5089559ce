package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.theme.rxColors

// A labelled input field with an optional hint beside the label and an optional
// error line below the field.
@Composable
private fun DocField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    placeholder: String,
    hint: String? = null,
    area: Boolean = false,
    imeAction: ImeAction = ImeAction.Default,
    error: String? = null,
) {
    val c = rxColors
    Column {
        Row(
            Modifier.fillMaxWidth().padding(bottom = 5.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // The label is uppercased here, so callers pass it in normal case.
            Text(
                label.uppercase(),
                color = c.ink3, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            )
            // SpaceBetween pushes the hint to the far right of the label row.
            if (hint != null) Text(hint, color = c.ink3, fontSize = 11.sp)
        }
        // area makes the field multi-line with at least two lines, otherwise it stays single-line.
        // A non-null error also turns the border red.
        RxTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = placeholder,
            singleLine = !area,
            minLines = if (area) 2 else 1,
            imeAction = imeAction,
            containerColor = Color.White,
            borderColor = if (error != null) c.red else c.line2,
            cornerRadius = 11.dp,
        )
        // Any non-null error shows here, so callers pass null to remove both this line and the red
        // border.
        if (error != null) {
            Text(error, color = c.red, fontSize = 11.5.sp, modifier = Modifier.padding(top = 4.dp))
        }
    }
}
