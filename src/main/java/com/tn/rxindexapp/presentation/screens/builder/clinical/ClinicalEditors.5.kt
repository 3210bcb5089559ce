package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.ui.theme.rxColors

/** Quick-add suggestion chips — lines already added are marked and removed on tap. */
@Composable
fun ClinQuick(
    id: ClinId, lines: List<String>, bengali: Boolean, onAdd: (String) -> Unit, onRemove: (String) -> Unit,
    modifier: Modifier = Modifier, override: List<String> = emptyList(),
) {
    // A non-empty override replaces the preset chips for this id. An empty override falls back to
    // CLIN_QUICK, and an id with no entry there renders nothing.
    val labels = if (override.isNotEmpty()) override
                 else CLIN_QUICK[id]?.map { it.label(bengali) } ?: return
    // An empty label list renders no row at all, so no empty FlowRow takes up spacing.
    if (labels.isEmpty()) return
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        // Labels may arrive with a leading "✕ " marker. It is stripped so the bare text is what
        // gets matched, added and removed.
        labels.forEach { chipRaw ->
            val chip = chipRaw.removePrefix("✕ ")
            // This is an exact, case-sensitive match with no trimming. A chip counts as added if
            // any line equals it, even when that line is repeated.
            val added = lines.any { it == chip }
            val c = rxColors
            Box(
                Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (added) c.emeraldLt else c.cream)
                    .then(Modifier
                        .border(1.dp, if (added) c.emerald.copy(alpha = 0.35f) else c.border, RoundedCornerShape(999.dp))
                        .let { m -> m.clickable { if (added) onRemove(chip) else onAdd(chip) } })
                    .padding(horizontal = 11.dp, vertical = 6.dp),
            ) {
                // The marker is rebuilt from the current state, so a "✕ " stripped from the label
                // is only shown again while the line is actually present.
                Text("${if (added) "✕ " else "＋ "}$chip", fontSize = 12.sp, fontWeight = FontWeight.Medium,
                    color = if (added) c.emerald else c.ink60)
            }
        }
    }
}

/** "Templates" button — opens a dialog that inserts a saved [ClinicalTemplate] into the editor.
 *  Shown only when there are templates. */
@Composable
fun ClinTemplatesMenu(
    id: ClinId, templates: List<ClinicalTemplate>, bengali: Boolean,
    onPick: (ClinicalTemplate) -> Unit, modifier: Modifier = Modifier,
) {
    // With no templates neither the button nor the dialog is composed, so there is nothing empty
    // to open.
    if (templates.isEmpty()) return
    val c = rxColors
    // The open flag lives only while this composable stays in composition. Leaving the screen
    // closes the dialog.
    var open by remember { mutableStateOf(false) }
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(9.dp))
            .background(c.goldLt)
            .clickable { open = true }
            .padding(horizontal = 9.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        Icon(Icons.Filled.AutoAwesome, null, Modifier.size(15.dp), tint = Color(0xFF9C7308))
        Text(
            if (bengali) "টেমপ্লেট" else "Templates",
            fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF9C7308),
        )
    }
    if (open) {
        // The same close action is shared by back or outside taps, the ✕ icon, the Close button
        // and a template pick. All of them just reset open.
        val onDismiss = { open = false }
        // Rounded-16 card.
        Dialog(onDismissRequest = onDismiss) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .widthIn(max = 430.dp)
                    .fillMaxWidth()
                    .graphicsLayer {
                        // Setting clip together with the shape makes both the shadow and the
                        // content follow the 16dp corners.
                        shadowElevation = 24.dp.toPx(); shape = RoundedCornerShape(16.dp); clip = true
                    }
                    .background(c.card, RoundedCornerShape(16.dp))
                    .border(0.5.dp, c.border.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Header: icon + title + ✕
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(ClinOf.CX.icon, null, Modifier.size(18.dp), tint = c.gold)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        if (bengali) "চেম্বার টেমপ্লেট" else "Chamber Templates",
                        style = MaterialTheme.typography.titleMedium, color = c.ink,
                        fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f),
                    )
                    Icon(Icons.Filled.Close, null, Modifier.size(18.dp).clickable { onDismiss() }, tint = c.ink25)
                }
                Text(
                    if (bengali) "ক্লিক করুন ${ClinOf.CX.bl} এনোটেশনে যোগ করতে" else "Click to add to ${ClinOf.CX.en} annotation",
                    style = MaterialTheme.typography.bodySmall, color = c.ink40,
                )
                HorizontalDivider(color = c.border.copy(alpha = 0.3f))
                // Template list — emerald-tinted rows
                templates.forEach { t ->
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(c.emeraldLt)
                            .clickableCompat { onPick(t); onDismiss() }
                            .border(1.dp, c.emerald.copy(alpha = 0.12f), RoundedCornerShape(10.dp))
                            .padding(12.dp, 10.dp),
                    ) {
                        Text(t.title, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = c.emerald)
                        Spacer(Modifier.height(3.dp))
                        // Only the preview text is capped at two lines with an ellipsis. The title
                        // may wrap freely.
                        Text(
                            if (bengali) t.bl else t.en,
                            fontSize = 12.sp, color = c.ink40, lineHeight = 18.sp,
                            maxLines = 2, overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                Spacer(Modifier.height(6.dp))
                Box(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(c.emeraldLt)
                        .clickableCompat { onDismiss() }.padding(12.dp, 9.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(if (bengali) "বন্ধ" else "Close", color = c.emerald, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                }
            }
        }
    }
}
