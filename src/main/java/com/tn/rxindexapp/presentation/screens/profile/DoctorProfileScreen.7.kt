package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * Null means no fee set and shows "—"; 0 shows "Free"; any other value gets the taka prefix, so
 * 500 becomes "৳500".
 */
private fun feeLabel(fee: Int?): String = when {
    fee == null -> "—"
    fee == 0    -> "Free"
    else        -> "৳$fee"
}

// Labelled numeric fee input with an upper-case caption and an optional error line.
@Composable
private fun FeeField(
    label: String,
    value: Int?,
    onChange: (Int?) -> Unit
) {
    val c = rxColors
    // Rejected input never reaches onChange, so the field keeps showing the last accepted value
    // while this message explains why.
    var error by remember { mutableStateOf<String?>(null) }
    Column {
        Text(
            text = label.uppercase(),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            color = c.ink3,
            modifier = Modifier.padding(bottom = 5.dp)
        )
        RxTextField(
            value = value?.toString() ?: "",
            onValueChange = { raw ->
                if (raw.isEmpty()) {
                    // Clearing the field sets the fee back to null rather than 0.
                    onChange(null)
                    error = null
                    return@RxTextField
                }
                val digitsOnly = raw.all { it.isDigit() }
                if (!digitsOnly) {
                    error = "Digits only"
                    return@RxTextField
                }
                val n = raw.toIntOrNull()
                when {
                    // After the digit check, null here can only mean the number overflows Int,
                    // such as "9999999999".
                    n == null      -> { error = "Invalid number"; }
                    n < 0          -> { error = "Cannot be negative"; }
                    n > 99_999     -> { error = "Max 99,999"; }
                    else -> {
                        error = null
                        onChange(n)
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            keySymbol = "৳",
            kbType = KeyboardType.Number,
            bg = Color.White,
            radius = 11.dp
        )
        // Copied to a local val so the null check smart-casts the delegated state.
        val e = error
        if (e != null) {
            Text(
                text = e,
                fontSize = 10.5.sp,
                color = c.red,
                modifier = Modifier.padding(top = 3.dp)
            )
        }
    }
}
