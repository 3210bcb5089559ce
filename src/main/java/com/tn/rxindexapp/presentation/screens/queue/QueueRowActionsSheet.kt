/*
 * Shows a modal bottom sheet of per-row actions for one queue patient: a header with the name and
 * serial details, an edit row, a remove row and a Close button. Each action row first calls
 * onDismiss and then its own callback, so the caller hides the sheet before handling the action.
 * Whether the patient's status is Waiting decides if the remove row is clickable and red-styled.
 * The private ActionRow draws each option as a bordered card and attaches its click handler only
 * when enabled.
 */
package com.tn.rxindexapp.presentation.screens.queue

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * Per-row actions sheet for a queue patient:
 *  - **Edit details** — dismisses the sheet and calls [onEdit].
 *  - **Remove from the serial** — dismisses the sheet and calls [onRemove]. Only a *waiting*
 *    patient can be removed here.
 */
@Composable
fun QueueRowActionsSheet(
    patient: QueuePatient,
    onEdit: () -> Unit,
    onRemove: () -> Unit,
    onDismiss: () -> Unit,
) {
    val c = rxColors
    // One flag drives three things on the remove row: its detail text, its red danger styling and
    // whether it accepts clicks.
    val canRemove = patient.status == QueueStatus.Waiting

    // skipPartiallyExpanded = true makes the sheet open fully instead of stopping at a half-height
    // state.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.bg,
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp)) {
            // A blank name falls back to "This patient", so the header is never empty.
            Text(
                patient.name.ifBlank { "This patient" },
                color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // Null parts are dropped before joining, so the " · " separator appears only when both
            // parts exist. For example, token 12 with an empty identity line gives "Serial 12". A
            // token of 0 or below counts as no serial, and with both parts missing the Text is
            // empty but still takes its padding.
            val sub = listOfNotNull(
                if (patient.token > 0) "Serial ${patient.token}" else null,
                patient.identityLine(includeVisitState = false).takeIf { it.isNotEmpty() },
            ).joinToString(" · ")
            Text(sub, color = c.ink3, fontSize = 12.5.sp, modifier = Modifier.padding(top = 3.dp, bottom = 16.dp))

            ActionRow(
                icon = Icons.Filled.Edit,
                label = "Edit details",
                detail = "Name, age, sex, phone — the desk sees the change too",
                onClick = { onDismiss(); onEdit() },
            )
            // A patient who is not waiting gets a disabled row with no click handler, so onRemove
            // can only fire for a Waiting patient.
            ActionRow(
                icon = Icons.Filled.PersonRemove,
                label = "Remove from the serial",
                detail = if (canRemove) "Cancels the entry — the serial number is not reused"
                else "Only a waiting patient can be removed",
                onClick = { onDismiss(); onRemove() },
                danger = canRemove,
                enabled = canRemove,
            )
            Spacer(Modifier.size(6.dp))
            // Close only forwards to onDismiss, the same callback used when the sheet is swiped
            // away.
            RxButton("Close", onClick = onDismiss, kind = RxButtonKind.Secondary, size = RxButtonSize.Md,
                modifier = Modifier.fillMaxWidth().padding(bottom = 22.dp))
        }
    }
}

@Composable
private fun ActionRow(
    icon: ImageVector,
    label: String,
    detail: String,
    onClick: () -> Unit,
    danger: Boolean = false,
    enabled: Boolean = true,
) {
    val c = rxColors
    // The clip comes before the background so the fill follows the rounded corners. The click
    // handler is placed before the inner padding, so the whole card, padding included, is the
    // touch target. A disabled row gets a plain Modifier, with no click handling or ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (enabled) c.card else c.paper)
            .border(1.dp, c.line, RoundedCornerShape(12.dp))
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 12.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tile turns red only when danger and enabled are both true, so a disabled danger row
        // looks neutral.
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(if (danger && enabled) c.redLt else c.paper),
            contentAlignment = Alignment.Center,
        ) {
            // The null content description leaves the icon out of accessibility output; the label
            // beside it names the action.
            Icon(
                icon, null, tint = if (danger && enabled) c.red else c.ink2, modifier = Modifier.size(17.dp),
            )
        }
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                label,
                color = if (!enabled) c.ink3 else if (danger) c.red else c.ink,
                fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold,
            )
            Text(detail, color = c.ink3, fontSize = 12.sp, modifier = Modifier.padding(top = 1.dp))
        }
    }
}
