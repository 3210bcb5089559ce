package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * A chip is active only when its id equals activeId. If no id matches, no chamber chip is
 * highlighted.
 */
@Composable
private fun ChamberSelector(
    chambers: List<Chamber>,
    activeId: String,
    onSelect: (String) -> Unit,
    onAdd: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A blank name falls back to a 1-based position label, so the third unnamed chamber reads
        // "Chamber 3". The click lambda is remembered per onSelect and chamber, so the same
        // instance is reused until either changes.
        chambers.forEachIndexed { index, chamber ->
            RxChip(
                text = chamber.name.ifBlank { "Chamber ${index + 1}" },
                active = chamber.id == activeId,
                onClick = remember(onSelect, chamber) { { onSelect(chamber.id) } },
                compact = true,
            )
        }
        // The add chip always comes last, and it still shows when chambers is empty.
        RxChip(text = "+ Add chamber", active = false, onClick = onAdd, compact = true, dashed = true)
    }
}

@Composable
private fun FormGroup(label: String, content: @Composable () -> Unit) {
    Column {
        Text(
            label,
            modifier = Modifier.padding(bottom = 11.dp),
            color = rxColors.green, fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
        )
        Column(verticalArrangement = Arrangement.spacedBy(13.dp)) { content() }
    }
}
