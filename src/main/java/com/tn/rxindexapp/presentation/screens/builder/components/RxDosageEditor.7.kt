package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.ui.theme.rxColors

/** Icon stepper that lowers (not below [min]) or raises [value] by one [step]. */
@Composable
private fun Stepper(
    value: Double,
    step: Double,
    min: Double,
    onChange: (Double) -> Unit,
) {
    val c = rxColors
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(c.card)
            .border(1.5.dp, c.line2, RoundedCornerShape(12.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clamping runs after roundStep, so the result is never below min whatever roundStep
        // returns; pressing at min yields at least min again.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clickable { onChange(maxOf(min, roundStep(value - step))) },
            contentAlignment = Alignment.Center,
        ) {
            // "decrease" is the icon's content description, the only label accessibility services
            // get for this button.
            Icon(Icons.Filled.Remove, "decrease", tint = c.green, modifier = Modifier.size(20.dp))
        }
        // widthIn keeps the middle at least 44 dp, so the buttons stay in place when the shown
        // quantity is short.
        Text(
            text = Regimen.formatQuantity(value),
            color = c.ink,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .widthIn(min = 44.dp)
                .padding(horizontal = 4.dp),
        )
        // Raising has no upper bound; only the lower side is clamped.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clickable { onChange(roundStep(value + step)) },
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Add, "increase", tint = c.green, modifier = Modifier.size(20.dp))
        }
    }
}
