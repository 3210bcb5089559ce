/*
 * Provides two settings-screen building blocks: a single row and a card that stacks such rows.
 * SRow lays out an optional icon tile, a title with an optional subtitle, an optional value text,
 * and then either a caller-supplied trailing slot or an arrow. Its colors switch to red when
 * danger is set and are faded when disabled is set. GroupCard takes row lambdas and draws them
 * inside one rounded, bordered column, with a divider between each pair and an optional section
 * label above.
 */
package com.tn.rxindexapp.presentation.screens.settings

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexapp.ui.components.RxDivider
import com.tn.rxindexapp.ui.components.SectionLabel
import com.tn.rxindexapp.ui.theme.rxColors

/** Settings row. */
@Composable
fun SRow(
    title: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    tint: Color = rxColors.greenLt,
    fg: Color = rxColors.green,
    sub: String? = null,
    value: String? = null,
    danger: Boolean = false,
    disabled: Boolean = false,
    showChevron: Boolean = true,
    trailing: @Composable (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    val c = rxColors
    // The row reacts to taps only when a handler exists and disabled is false; the onClick!! below
    // runs only when this is true, so onClick is non-null there.
    val clickable = onClick != null && !disabled
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(if (clickable) Modifier.clickable(onClick = onClick!!) else Modifier)
            .padding(horizontal = 14.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (danger) c.redLt else tint.copy(alpha = if (disabled) 0.5f else 1f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    icon,
                    contentDescription = null,
                    tint = if (danger) c.red else fg.copy(alpha = if (disabled) 0.5f else 1f),
                    modifier = Modifier.size(18.dp),
                )
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(
                title,
                color = (if (danger) c.red else c.ink).copy(alpha = if (disabled) 0.5f else 1f),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            if (sub != null) {
                // The subtitle keeps ink3 even when disabled and is cut to one line with an
                // ellipsis.
                Text(
                    sub,
                    color = c.ink3,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 1.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        if (value != null) {
            Text(value, color = c.ink2, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
        }
        // A trailing slot replaces the arrow entirely. The arrow appears only on a clickable row
        // with showChevron, in ink3 or in red for danger, so a disabled row or one without onClick
        // shows none.
        if (trailing != null) {
            trailing()
        } else if (clickable && !danger && showChevron) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = c.ink3,
                modifier = Modifier.size(20.dp),
            )
        } else if (clickable && danger && showChevron) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = c.red,
                modifier = Modifier.size(20.dp),
            )
        }
    }
}

/** Grouped bordered rows, dividers between. */
@Composable
fun GroupCard(
    rows: List<@Composable () -> Unit>,
    modifier: Modifier = Modifier,
    label: String? = null,
) {
    val c = rxColors
    // The 18dp bottom padding sits outside the label and the bordered box.
    Column(modifier = modifier.padding(bottom = 18.dp)) {
        if (label != null) SectionLabel(label)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .border(1.dp, c.line, RoundedCornerShape(16.dp)),
        ) {
            // A divider goes only before rows after the first, so three rows get two dividers, and
            // an empty list leaves an empty bordered box.
            rows.forEachIndexed { i, row ->
                if (i > 0) RxDivider()
                row()
            }
        }
    }
}
