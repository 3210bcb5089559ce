package com.tn.rxindexapp.presentation.screens.prescriptions

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.domain.model.Gender
import com.tn.rxindexapp.domain.model.search.MarkField
import com.tn.rxindexapp.domain.model.search.MatchKind
import com.tn.rxindexapp.domain.model.search.PrescriptionMatch
import com.tn.rxindexapp.domain.model.search.PrescriptionSummary
import com.tn.rxindexapp.ui.theme.getRxColors
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant

/**
 * Bottom sheet with the prescription's details, a copy-serial action and the
 * Preview/Edit actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PrescriptionDetailSheet(
    summary: PrescriptionSummary,
    onEdit: () -> Unit,
    onPreview: () -> Unit,
    onDismiss: () -> Unit,
) {
    val c = getRxColors()
    val clipboard = LocalClipboardManager.current
    // Keyed on the serial, so the "copied" flag resets when the sheet shows a prescription with a
    // different serial, but survives recompositions for the same one.
    var copied by remember(summary.serial) { mutableStateOf(false) }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.bg,
    ) {
        PrescriptionDetailSheetContent(summary, c, summary.serial, clipboard, copied, { copied = it }, onPreview, onEdit)
    }
}

/**
 * A 2 dp strip. When [active] it runs a looping left-to-right sweep
 * (900 ms per pass); otherwise it stays empty.
 */
@Composable
private fun ScanLine(active: Boolean) {
    val c = getRxColors()
    Box(
        modifier = Modifier.fillMaxWidth().height(2.dp).padding(top = 0.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        if (active) {
            // The transition exists only while active, so an inactive strip runs no animation.
            val transition = rememberInfiniteTransition(label = "scan")
            val progress by transition.animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(900, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart,
                ),
                label = "scanOffset",
            )
            // The sweep is positioned from the available width.
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                ScanSweep(c, progress, maxWidth)
            }
        }
    }
}

// --- small helpers -----------------------------------------------------------

private fun MatchKind.headerLabel(): String = when (this) {
    MatchKind.SERIAL -> "Serial number"
    MatchKind.NAME -> "Patient name"
    MatchKind.FUZZY -> "Similar spelling"
}

/**
 * The kind defaults to NAME when none is given.
 */
private fun PrescriptionSummary.asMatch(kind: MatchKind = MatchKind.NAME): PrescriptionMatch =
    PrescriptionMatch(this, 0, kind, MarkField.NAME, -1, 0)

private fun PrescriptionSummary.ageSexLabel(): String? {
    val sex = when (gender) {
        Gender.MALE -> "Male"
        Gender.FEMALE -> "Female"
        Gender.OTHER -> "Other"
        Gender.NOT_SPECIFIED -> null
    }
    val age = age?.let { "$it ${ageUnit.short()}" }
    // With neither age nor sex, the empty join becomes null rather than "".
    return listOfNotNull(age, sex).joinToString(" · ").ifBlank { null }
}

private fun PrescriptionSummary.dateLabel(): String {
    // A non-positive timestamp is treated as unset and shown as a dash.
    if (createdAt <= 0L) return "—"
    val d = Instant.fromEpochMilliseconds(createdAt)
        .toLocalDateTime(TimeZone.currentSystemDefault()).date
    val months = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    // Month ordinals are zero-based and match the list order; the day is padded, so day 5 renders
    // as "05".
    return "${d.day.toString().padStart(2, '0')} ${months[d.month.ordinal]} ${d.year}"
}

/**
 * Returns [text] with the match's span (shifted by [offset]) in bold,
 * [onHighlight] on a [highlight] background. When [gold] is set and [goldBg]
 * is specified, [goldBg] is used as the background instead.
 */
private fun highlighted(
    text: String,
    match: PrescriptionMatch?,
    highlight: Color,
    onHighlight: Color,
    gold: Boolean,
    goldBg: Color,
    offset: Int,
): AnnotatedString {
    // No match, a negative start or a non-positive length means nothing to mark.
    if (match == null || match.markStart < 0 || match.markLength <= 0) return AnnotatedString(text)
    // Clamping keeps substring from throwing when the offset pushes the span past the text. For
    // example, markStart 3, offset 2, length 4 on a 7-character text gives start 5 and end 7.
    val start = (match.markStart + offset).coerceIn(0, text.length)
    val end = (start + match.markLength).coerceIn(start, text.length)
    // A span that clamps to zero width is shown as plain text rather than as an empty styled run.
    if (start == end) return AnnotatedString(text)
    // Slice the original text so its casing is kept.
    val wash = if (gold && goldBg != Color.Unspecified) goldBg else highlight
    return buildAnnotatedString {
        append(text.substring(0, start))
        withStyle(
            SpanStyle(
                background = wash,
                color = onHighlight,
                fontWeight = FontWeight.Bold,
            ),
        ) { append(text.substring(start, end)) }
        append(text.substring(end))
    }
}
