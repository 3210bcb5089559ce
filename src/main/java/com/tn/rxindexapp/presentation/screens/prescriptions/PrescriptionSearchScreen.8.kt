package com.tn.rxindexapp.presentation.screens.prescriptions

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.ui.theme.RxColors

// ─── Scan Line ────────────────────────────────────────────────────────────────

@Composable
private fun ScanLine(active: Boolean) {
    val colors: RxColors = LocalIndexColors.current

    // When inactive nothing is composed, so the line takes no height and the transition is
    // dropped; reactivating restarts the sweep from the left edge.
    if (active) {
        val transition = rememberInfiniteTransition(label = "scan_sweep")
        // Reverse makes the bar sweep right then back, each leg 900 ms, so one round trip takes
        // 1.8 s.
        val progress by transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(900, easing = EaseInOut),
                repeatMode = RepeatMode.Reverse
            ),
            label = "scan_progress"
        )
        BoxWithConstraints(Modifier.fillMaxWidth().height(2.dp)) {
            val trackWidth = maxWidth
            // The bar covers 38% of the track and slides across the remaining space.
            val lineWidth = trackWidth * 0.38f
            // The start padding never exceeds the free space, so the bar stays inside the track.
            // On a 300dp track the bar is 114dp and its start runs from 0 to 186dp.
            Box(
                Modifier
                    .padding(start = (trackWidth - lineWidth) * progress)
                    .width(lineWidth)
                    .height(2.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.green)
            )
        }
    }
}
