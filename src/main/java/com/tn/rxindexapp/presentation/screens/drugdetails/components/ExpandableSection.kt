/*
 * Draws a collapsible section whose open state lives with the caller. The header only reports taps
 * through onToggle, and the caller must pass the new isExpanded back in for the body to show or
 * hide.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A titled section whose [content] shows only while [isExpanded]; tapping the title calls
 * [onToggle].
 */
@Composable
fun ExpandableSection(
    title: String,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // The whole header row is the tap target, not just the arrow. Its semantics label is the
        // title plus "expanded" or "collapsed", e.g. "Dosage, collapsed".
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggle)
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .semantics { contentDescription = "$title, ${if (isExpanded) "expanded" else "collapsed"}" },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.weight(1f)
            )
            // The arrow has a null content description because the row's semantics label already
            // states whether the section is expanded.
            Icon(
                imageVector = if (isExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // AnimatedVisibility animates the body in and out instead of swapping it abruptly. The
        // bottom padding sits inside it, so a collapsed section leaves no extra gap.
        AnimatedVisibility(visible = isExpanded) {
            Column(modifier = Modifier.padding(bottom = 12.dp)) { content() }
        }
    }
}
