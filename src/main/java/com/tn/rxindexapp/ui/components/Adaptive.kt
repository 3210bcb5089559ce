package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Breakpoint at which we switch from a phone-style stacked layout to a
// widescreen/desktop layout (two content panes side by side).
val ExpandedWidthThreshold = 840.dp

/** True when the current window is wide enough to use two content panes side by side. */
@Composable
fun rememberIsExpanded(): Boolean {
    val widthPx = LocalWindowInfo.current.containerSize.width
    // containerSize is in pixels, so it is converted with the current density before the dp
    // comparison. For example, 1680 px at density 2 is 840 dp, which counts as expanded because
    // the check is inclusive.
    val widthDp = with(LocalDensity.current) { widthPx.toDp() }
    return widthDp >= ExpandedWidthThreshold
}

/** Horizontal page gutter: a bit roomier on wide windows than on a phone. */
@Composable
fun bodyGutter(): Dp = if (rememberIsExpanded()) 24.dp else 16.dp

/**
 * Two related content regions -- [start] and [end] -- laid out side by side
 * (equal halves) on a wide window, or vertically stacked on a narrow one.
 * Either slot may itself be empty-friendly: just pass a no-op lambda.
 */
@Composable
fun AdaptivePanes(
    modifier: Modifier = Modifier,
    gap: Dp = 20.dp,
    start: @Composable ColumnScope.() -> Unit,
    end: @Composable ColumnScope.() -> Unit,
) {
    if (rememberIsExpanded()) {
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.Top,
        ) {
            // Equal weights split the width left after the gap into two equal halves.
            Column(modifier = Modifier.weight(1f), content = start)
            Column(modifier = Modifier.weight(1f), content = end)
        }
    } else {
        // The gap is used only in the side-by-side Row, not between stacked slots.
        Column(modifier = modifier.fillMaxWidth()) {
            start()
            end()
        }
    }
}

/** Maximum width of a [DesktopBody] column. */
val DesktopBodyMaxWidth = 1160.dp

/**
 * A full-width page body column that fills the available width but is always
 * capped at [DesktopBodyMaxWidth], so a form full of full-width text
 * fields/dropdowns doesn't stretch across a very wide window. The horizontal
 * padding follows [bodyGutter].
 */
@Composable
fun DesktopBody(
    modifier: Modifier = Modifier,
    verticalPadding: Dp = 14.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The order matters: widthIn caps the width before fillMaxWidth fills it, and the padding sits
    // inside that cap. On a wide window the content is at most 1160 - 2 × 24 = 1112 dp.
    Column(
        modifier = modifier
            .widthIn(max = DesktopBodyMaxWidth)
            .fillMaxWidth()
            .padding(horizontal = bodyGutter(), vertical = verticalPadding),
        content = content,
    )
}
