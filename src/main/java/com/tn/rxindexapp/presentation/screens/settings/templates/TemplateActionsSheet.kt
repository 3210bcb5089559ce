/*
 * Shows a modal bottom sheet of actions for one template. Each action is drawn by ActionRow, and
 * the sheet wraps every caller callback so that onDismiss runs first. ActionRow picks its colours
 * from the enabled and danger flags and attaches a click handler only when the row is enabled. The
 * sheet never hides itself; the caller controls whether it is shown and learns of every close
 * through onDismiss.
 */
package com.tn.rxindexapp.presentation.screens.settings.templates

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
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ExperimentalMaterial3Api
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
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * The action menu for a template. Edit opens it for changes; "Duplicate" makes
 * a copy; "Hide" takes it out of the picker; "Delete" removes it (only enabled
 * when [deletable]); "Reset to original" is shown only when [onReset] is given.
 * Every action dismisses the sheet before running.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TemplateActionsSheet(
    title: String,
    subtitle: String,
    deletable: Boolean,
    onEdit: () -> Unit,
    onDuplicate: () -> Unit,
    onHide: () -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
    onReset: (() -> Unit)? = null,
) {
    val c = rxColors
    // skipPartiallyExpanded opens the sheet at full height rather than stopping halfway. A
    // swipe-down or scrim tap goes through onDismissRequest to the same onDismiss that the Close
    // button uses.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.bg,
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp)) {
            // The title is held to one line with an ellipsis. The subtitle below has no such limit
            // and may wrap.
            Text(title, color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = c.ink3, fontSize = 12.5.sp,
                modifier = Modifier.padding(top = 3.dp, bottom = 16.dp))

            ActionRow(Icons.Filled.Edit, "Edit", "Open it and change the wording",
                { onDismiss(); onEdit() })
            ActionRow(Icons.Filled.ContentCopy, "Duplicate",
                "A copy that is yours to change freely",
                { onDismiss(); onDuplicate() })
            ActionRow(Icons.Filled.VisibilityOff, "Hide",
                "Out of the picker, kept under Hidden",
                { onDismiss(); onHide() })
            // deletable drives both danger and enabled. With deletable false, the row turns grey,
            // gets a paper background and is not clickable, so onDelete cannot fire, and the
            // detail text switches to the explanation.
            ActionRow(Icons.Filled.Delete, "Delete",
                if (deletable) "Gone for good — this one cannot be undone"
                else "rxIndex ships this one — hide it instead",
                { onDismiss(); onDelete() },
                danger = deletable, enabled = deletable)
            // The reset row exists only when onReset is non-null. Inside let, it is that non-null
            // lambda.
            onReset?.let {
                ActionRow(Icons.Filled.Refresh, "Reset to original",
                    "Drop your edits, take the rxIndex wording back",
                    { onDismiss(); it.invoke() })
            }

            Spacer(Modifier.size(6.dp))
            // Close only dismisses and runs none of the template actions.
            RxButton(
                "Close", onClick = onDismiss, kind = RxButtonKind.Secondary,
                size = RxButtonSize.Md, modifier = Modifier.fillMaxWidth().padding(bottom = 22.dp),
            )
        }
    }
}

@Composable
private fun ActionRow(
    icon: ImageVector, label: String, detail: String, onClick: () -> Unit,
    danger: Boolean = false, enabled: Boolean = true,
) {
    val c = rxColors
    // A disabled row is checked first, so it outranks danger. For example, danger = true with
    // enabled = false gives ink3, not red.
    val fg = when {
        !enabled -> c.ink3
        danger -> c.red
        else -> c.ink
    }
    // Modifier order matters here. clip comes before background and clickable, so the fill and the
    // ripple follow the 12dp rounded shape. The inner padding comes last, so the whole padded area
    // is tappable. A disabled row gets a plain Modifier and therefore no click handling at all.
    Row(
        Modifier
            .fillMaxWidth().padding(bottom = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (enabled) c.card else c.paper)
            .border(1.dp, c.line, RoundedCornerShape(12.dp))
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 12.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon tile turns red-tinted only when the row is both dangerous and enabled, matching
        // the icon tint below.
        Box(
            Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(if (danger && enabled) c.redLt else c.paper),
            contentAlignment = Alignment.Center,
        ) {
            // The content description is null because the label text next to the icon carries the
            // meaning.
            Icon(icon, null, Modifier.size(17.dp),
                tint = if (danger && enabled) c.red else c.ink2)
        }
        // fillMaxWidth on the text column takes the width left after the 34dp tile and the 12dp
        // spacing.
        Column(Modifier.fillMaxWidth()) {
            Text(label, color = fg, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(detail, color = c.ink3, fontSize = 12.sp, lineHeight = 17.sp,
                modifier = Modifier.padding(top = 1.dp))
        }
    }
}
