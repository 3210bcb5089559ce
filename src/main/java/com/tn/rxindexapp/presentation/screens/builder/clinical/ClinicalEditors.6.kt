package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.ui.theme.rxColors

// ── Template sheet ─────────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClinTemplateSheet(
    id: ClinId,
    templates: List<ClinicalTemplate>,
    bengali: Boolean,
    onPick: (ClinicalTemplate) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = rxColors
    // With skipPartiallyExpanded = false, the sheet may open at partial height first.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = c.bg,
    ) {
        // The list hides the close icon by default; this sheet turns it on.
        ClinTemplateList(id, templates, bengali, onPick, onDismiss, Modifier, showClose = true)
    }
}

// ── Template list ──────────────────────────────────────────────────────────────

@Composable
private fun ClinTemplateList(
    id: ClinId, templates: List<ClinicalTemplate>, bengali: Boolean,
    onPick: (ClinicalTemplate) -> Unit, onDismiss: () -> Unit,
    modifier: Modifier, showClose: Boolean = false,
) {
    val c = rxColors
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(9.dp)) {
        // Header
        Row(Modifier.fillMaxWidth().padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (bengali) "${clinSection(id).bn} — টেমপ্লেট" else "${clinSection(id).label} — templates",
                Modifier.weight(1f), color = c.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            )
            if (showClose) {
                // Clip comes before clickable so the ripple gets rounded corners, and padding
                // comes after it so the touch area is 28dp (20 + 4 + 4) around a 20dp icon.
                Icon(
                    Icons.Filled.Close, contentDescription = "Close",
                    modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onDismiss)
                        .padding(4.dp).size(20.dp),
                    tint = c.ink2,
                )
            }
        }
        // weight(1f) gives the list the height left under the header, so the header stays in place
        // while only the templates scroll.
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            // Each item calls onPick before onDismiss, so the chosen template is handed over
            // before the sheet closes.
            items(templates) { tpl ->
                ClinTemplateItem(tpl, c, bengali) { onPick(tpl); onDismiss() }
            }
        }
    }
}
