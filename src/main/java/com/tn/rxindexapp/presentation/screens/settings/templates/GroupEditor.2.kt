package com.tn.rxindexapp.presentation.screens.settings.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.ui.theme.rxColors

// ---------------------------------------------------------------------------
// Group editor — member rows
// ---------------------------------------------------------------------------

@Composable
private fun MemberRow(
    index: Int,
    template: ClinicalTemplate?,          // null = reference to a deleted template
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onRemove: () -> Unit
) {
    val c = rxColors
    // A null template is a reference to a deleted template, so the row gets a terra border instead
    // of the usual line color. The same color is used for its title below.
    val borderColor = if (template == null) c.terra else c.line

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(11.dp))
            .background(c.card)
            .border(1.5.dp, borderColor, RoundedCornerShape(11.dp))
            .padding(start = 4.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ── Reorder (up over down) ───────────────────────────────────────────
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Whether each arrow is enabled comes entirely from the caller. This row never checks
            // index against the group size.
            TemplateMoveButton(
                icon = Icons.Filled.KeyboardArrowUp,
                label = "Move up",
                enabled = canMoveUp,
                onClick = onMoveUp
            )
            TemplateMoveButton(
                icon = Icons.Filled.KeyboardArrowDown,
                label = "Move down",
                enabled = canMoveDown,
                onClick = onMoveDown
            )
        }

        // ── Position number ──────────────────────────────────────────────────
        Text(
            text = "${index + 1}",
            modifier = Modifier.width(16.dp),
            color = c.ink3,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )

        // ── Name / preview (or deleted placeholder) ──────────────────────────
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 3.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A deleted reference still gets its position number, reorder arrows and remove
            // button. That way the user can move or drop the dangling entry from the group.
            if (template == null) {
                Text(
                    text = "Deleted template",
                    color = c.terra,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = "Skipped when the group is applied",
                    modifier = Modifier.padding(top = 1.dp),
                    color = c.ink3,
                    fontSize = 12.5.sp
                )
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    SectionBadge(template.section)
                    // The name is cut to one line with an ellipsis so a long name cannot push the
                    // section badge or the remove button out of the row.
                    Text(
                        text = template.name,
                        color = c.ink,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // A hidden template shows a terra warning in place of its preview. This matches
                // the look of a deleted entry, since the row text says both are skipped when the
                // group is applied.
                Text(
                    text = if (template.hidden) "Hidden — skipped when the group is applied"
                           else template.preview().joinToString(" · "),
                    modifier = Modifier.padding(top = 2.dp),
                    color = if (template.hidden) c.terra else c.ink2,
                    fontSize = 12.5.sp,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }

        // ── Remove from group ────────────────────────────────────────────────
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onRemove),
            contentAlignment = Alignment.Center
        ) {
            // The remove control is icon-only, so the content description is its only spoken
            // label. The 30dp box around the 16dp icon gives a larger touch target.
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Remove from group",
                modifier = Modifier.size(16.dp),
                tint = c.ink3
            )
        }
    }
}
