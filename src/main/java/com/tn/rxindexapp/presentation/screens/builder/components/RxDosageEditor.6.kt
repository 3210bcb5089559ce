package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * Lays out a titled section: a header row with the title, an optional hint and
 * optional trailing content, followed by the section body.
 */
@Composable
private fun Section(
    title: String,
    hint: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val c = rxColors
    Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
        Row(
            Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically,
        ) {
            Text(title, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = c.ink2)
            // Hint and trailing share one inner row, so the outer SpaceBetween keeps the title at
            // the left and pushes both to the right edge together, 8dp apart.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null hint emits nothing, so no gap is left before the trailing content.
                if (hint != null) Text(hint, fontSize = 11.5.sp, color = c.ink3)
                trailing?.invoke()
            }
        }
        // The body sits 9dp below the header row.
        content()
    }
}
