/*
 * Renders small pieces of the patient queue screen from state passed in by the caller: colours for
 * vital levels, labels for queue status, the age of the last sync, the actions a queue entry
 * allows, and a confirmation before an unfinished prescription draft is replaced. Every piece
 * reads its colours from rxColors at composition time. Only the sync stamp keeps its own state, a
 * clock that refreshes itself every 30 seconds. User choices leave through callbacks such as
 * onAction, onReplace and onDismiss. The prompt builders return plain strings that name the
 * current patient only when that name is not blank.
 */
package com.tn.rxindexapp.presentation.screens.queue

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.delay
import kotlin.time.Clock

// Amber for in-progress, skipped and watch states, kept local to this file.
private val Amber = Color(0xFF9C7308)
/**
 * 15 × 60 × 1000 = 900,000 ms. The L suffix keeps the value, and the subtraction it is compared
 * against, in Long.
 */
private const val STALE_AFTER_MS = 15 * 60 * 1000L

/**
 * Watch uses the gold tint family but the darker local Amber for its strongest colour. Normal uses
 * the plain line colour in place of a translucent tint.
 */
@Composable
internal fun vitalTone(level: VitalLevel): VitalTone {
    val c = rxColors
    return when (level) {
        VitalLevel.High -> VitalTone(c.red, c.redLt, c.red.copy(alpha = 0.35f))
        VitalLevel.Watch -> VitalTone(Amber, c.goldLt, c.gold.copy(alpha = 0.55f))
        VitalLevel.Low -> VitalTone(c.info, c.infoLt, c.info.copy(alpha = 0.30f))
        VitalLevel.Normal -> VitalTone(c.green, c.greenLt, c.line)
    }
}

/**
 * Draws nothing when syncedLabel returns an empty string. Otherwise the icon and label switch to
 * gold and CloudOff once the sync counts as stale.
 */
@Composable
fun SyncedStamp(syncedAt: Long?, modifier: Modifier = Modifier) {
    val c = rxColors
    // Live clock so the label keeps ageing while the screen stays open.
    var now by remember { mutableStateOf(Clock.System.now().toEpochMilliseconds()) }
    // The effect is keyed on syncedAt, so a new sync time restarts the loop. Its coroutine is
    // cancelled when the stamp leaves composition. Each tick updates now, which recomposes the
    // label, so the shown age can lag by up to 30 seconds.
    LaunchedEffect(syncedAt) {
        while (true) {
            delay(30_000)
            now = Clock.System.now().toEpochMilliseconds()
        }
    }
    val label = syncedLabel(syncedAt, now)
    if (label.isEmpty()) return

    // Never synced, or synced more than STALE_AFTER_MS ago, counts as stale.
    val stale = syncedAt == null || now - syncedAt >= STALE_AFTER_MS
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With syncedAt 900,000 ms before now, the difference equals STALE_AFTER_MS and counts as
        // stale. At 899,999 ms it shows CloudDone in ink3.
        Icon(
            imageVector = if (stale) Icons.Filled.CloudOff else Icons.Filled.CloudDone,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = if (stale) c.gold else c.ink3,
        )
        Text(
            text = label,
            color = if (stale) c.gold else c.ink3,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

@Composable
fun StatusPill(
    status: QueueStatus,
    modifier: Modifier = Modifier,
    skipped: Boolean = false,
) {
    val c = rxColors
    // Branch order matters. Seen and Active are checked before skipped, so a skipped entry that is
    // later called shows "In progress". The skipped flag only changes the label for an entry in
    // neither state.
    val (bg, fg, label) = when {
        status == QueueStatus.Seen -> Triple(c.greenLt, c.green, "Seen")
        status == QueueStatus.Active -> Triple(c.goldLt, Amber, "In progress")
        skipped -> Triple(c.goldLt, Amber, "Skipped")
        else -> Triple(c.paper, c.ink2, "Waiting")
    }
    // A 999 dp corner radius exceeds half the height, so the ends round fully into a pill at any
    // text size.
    Text(
        text = label,
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .background(bg)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = fg,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * One vital chip. Tinted by its assessment when the value is off, with a
 * warning icon alongside the colour.
 */
@Composable
internal fun MiniVital(
    icon: ImageVector,
    value: String?,
    unit: String? = null,
    assessment: VitalAssessment? = null,
) {
    // A null or blank reading renders nothing, so callers can pass optional vitals straight
    // through.
    if (value.isNullOrBlank()) return
    val c = rxColors
    // A missing assessment or a Normal level keeps the neutral colours and hides the warning icon.
    val flagged = assessment != null && assessment.level != VitalLevel.Normal
    val tone = if (flagged) {
        // Being flagged already guarantees that assessment is non-null here.
        vitalTone(assessment!!.level)
    } else {
        VitalTone(c.ink2, c.paper, c.line)
    }
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(9.dp))
            .background(tone.bg)
            .padding(horizontal = 9.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(13.dp),
            tint = tone.fg,
        )
        Text(
            text = value,
            color = tone.fg,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold,
        )
        // The unit is drawn in the same tone at 75% alpha, so it reads as secondary to the value.
        if (unit != null) {
            Text(
                text = unit,
                color = tone.fg.copy(alpha = 0.75f),
                fontSize = 10.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        if (flagged) {
            Icon(
                imageVector = Icons.Filled.Warning,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = tone.fg,
            )
        }
    }
}

/**
 * The dialog holds no visibility state and is shown for as long as it is composed. The caller must
 * stop composing it from onReplace or onDismiss. A back press, an outside tap and the dismiss
 * button all go to onDismiss.
 */
@Composable
fun ReplaceDraftDialog(
    title: String,
    body: String,
    confirmLabel: String,
    onReplace: () -> Unit,
    onDismiss: () -> Unit,
    dismissLabel: String = "Keep current",
) {
    val c = rxColors
    AlertDialog(
        onDismissRequest = onDismiss,
        // Replacing discards the draft, so the confirm button uses the accent kind.
        confirmButton = {
            RxButton(
                text = confirmLabel,
                onClick = onReplace,
                kind = RxButtonKind.Accent,
                size = RxButtonSize.Md,
            )
        },
        dismissButton = {
            RxButton(
                text = dismissLabel,
                onClick = onDismiss,
                kind = RxButtonKind.Ghost,
                size = RxButtonSize.Md,
            )
        },
        icon = {
            Icon(
                imageVector = Icons.Filled.Warning,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = c.terra,
            )
        },
        title = {
            Text(title, color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        },
        text = {
            Text(body, color = c.ink2, fontSize = 14.sp)
        },
        containerColor = c.card,
    )
}

/**
 * With a blank current name this yields "The builder still holds an unfinished prescription.
 * Starting one for B replaces it." A non-blank name is inserted before the first full stop.
 */
fun startVisitPrompt(patientName: String, currentPatientName: String): String = buildString {
    append("The builder still holds an unfinished prescription")
    if (currentPatientName.isNotBlank()) append(" for $currentPatientName")
    append(". Starting one for $patientName replaces it.")
}

/**
 * With a blank current name the sentence falls back to "The prescription in the builder hasn't
 * been printed or saved…", so it never names an empty patient.
 */
fun newPrescriptionPrompt(currentPatientName: String): String = buildString {
    append("The prescription")
    append(if (currentPatientName.isNotBlank()) " for $currentPatientName" else " in the builder")
    append(" hasn't been printed or saved. Starting a new one clears it.")
}

/**
 * The current patient is named only when that name is not blank. Otherwise the sentence ends right
 * after "the unfinished one".
 */
fun previewPastPrompt(currentPatientName: String): String = buildString {
    append("Opening this prescription loads it into the builder, replacing the unfinished one")
    if (currentPatientName.isNotBlank()) append(" for $currentPatientName")
    append(".")
}

// ── Status actions ──────────────────────────────────────────────────────────

@Composable
fun QueueStatusActions(
    status: QueueStatus,
    onAction: (QueueAction) -> Unit,
    modifier: Modifier = Modifier,
    /** Compact uses small buttons that size to their content instead of sharing the row. */
    compact: Boolean = false,
) {
    // Keyed on status, so the action list is rebuilt only when the status changes. A status with
    // no actions draws no row at all.
    val actions = remember(status) { QueueAction.forStatus(status) }
    if (actions.isEmpty()) return

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // In the default layout, weight(1f) splits the row width evenly between the buttons.
        // Compact buttons keep their natural width instead.
        actions.forEachIndexed { index, action ->
            RxButton(
                text = action.label,
                onClick = { onAction(action) },
                modifier = if (compact) Modifier else Modifier.weight(1f),
                // The first action is the primary one; the rest stay quieter.
                kind = if (index == 0) RxButtonKind.Secondary else RxButtonKind.Ghost,
                size = if (compact) RxButtonSize.Sm else RxButtonSize.Md,
                leadingIcon = action.icon(),
            )
        }
    }
}

/**
 * The when is an expression without an else branch, so it must cover every QueueAction. Adding a
 * new action fails to compile until it gets an icon here.
 */
@Composable
private fun QueueAction.icon(): ImageVector = when (this) {
    QueueAction.Call -> Icons.Filled.Campaign
    QueueAction.Skip -> Icons.Filled.SkipNext
    QueueAction.Complete -> Icons.Filled.CheckCircle
}

// ── Confirmation pulse ──────────────────────────────────────────────────────

/**
 * A short confirmation line. It holds no state; the caller clears [message]
 * when it should go away.
 */
@Composable
fun QueueToast(
    message: String,
    modifier: Modifier = Modifier,
) {
    val c = rxColors
    // navigationBarsPadding lifts the pill above the system navigation bar, and 24 dp more is
    // added below it. The colours are inverted, with ink as the background and bg as the text, so
    // the toast stands out from the page.
    Box(
        modifier = modifier
            .navigationBarsPadding()
            .padding(bottom = 24.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = message,
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(c.ink)
                .padding(horizontal = 18.dp, vertical = 11.dp),
            color = c.bg,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
