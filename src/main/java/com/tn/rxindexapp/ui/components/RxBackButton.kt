/*
 * Draws a back arrow inside a clickable rounded square, so the whole frame is the tap target while
 * the arrow keeps a fixed drawn size.
 */
package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * With the default 34dp frame, each side gets (34 - 22) / 2 = 6dp of padding; a frame smaller than
 * 22dp would need negative padding.
 */
private val GLYPH = 22.dp
private val CORNER = 10.dp

@Composable
fun RxBackButton(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 34.dp,
    tint: Color = rxColors.ink2,
    icon: ImageVector = Icons.AutoMirrored.Filled.ArrowBack,
    contentDescription: String? = "Back",
) {
    // Clip comes before clickable so the ripple is rounded, and padding comes last so the tap area
    // covers the full frame.
    Icon(
        imageVector = icon,
        contentDescription = contentDescription,
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(CORNER))
            .clickable(onClick = onBack)
            // Centre the glyph inside the square frame.
            .padding((size - GLYPH) / 2),
        tint = tint,
    )
}
