package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.presentation.screens.builder.BuilderState
import com.tn.rxindexapp.presentation.screens.builder.clinical.fuText

/**
 * Advice (bulleted list) + Follow-up band.
 *
 * Two layouts:
 *
 *  • [stacked] = false — **two columns, advice wider.** Advice and Follow-up sit side by
 *    side (advice takes the larger share).
 *
 *  • [stacked] = true — **vertical stack.** Advice sits directly **above** Follow-up,
 *    both left-aligned.
 *
 * Empty advice is not laid out at all; in the side-by-side form a blank follow-up is
 * skipped as well.
 */
@Composable
private fun ClinicalBand(
    state: BuilderState,
    bengali: Boolean,
    stacked: Boolean,
    modifier: Modifier = Modifier,
) {
    val cl = state.clinical
    // fu is computed once and used both for the blank check and for the Follow-up label.
    val fu = fuText(cl.followUp, bengali)

    // This lambda checks for empty advice itself, so calling it with no advice draws nothing.
    val advice: @Composable () -> Unit = {
        if (cl.advice.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(tr(bengali, "ADVICE", "উপদেশ"), style = LabelStyle, color = UnderlineInk)
                cl.advice.forEach { a ->
                    Row {
                        // The bullet uses the PrintMono font at a fixed 11sp, apart from
                        // BodyStyle.
                        Text("•  ", color = UnderlineInk, fontFamily = PrintMono, fontSize = 11.sp)
                        Text(a, style = BodyStyle, color = UnderlineInk)
                    }
                }
            }
        }
    }

    val followUp: @Composable () -> Unit = {
        Text(pair(tr(bengali, "FOLLOW-UP", "ফলো-আপ"), fu, bengali), style = BodyStyle, color = UnderlineInk)
    }

    if (stacked) {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            if (cl.advice.isNotEmpty()) advice()
            // In the stacked layout Follow-up is always drawn, so the label still appears when fu
            // is blank.
            followUp()
        }
    } else {
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Advice gets a 1.7 : 1 share of the width against Follow-up; each Box keeps
            // its text top-aligned.
            if (cl.advice.isNotEmpty()) {
                // Of the width left after the 24dp gap, advice gets 1.7 / 2.7, about 63%, and
                // Follow-up gets about 37%.
                Box(
                    modifier = Modifier.weight(1.7f),
                    contentAlignment = Alignment.TopStart,
                    propagateMinConstraints = false,
                ) { advice() }
            }
            // When only one of the two boxes is present, its weight alone fills the whole row
            // width.
            if (fu.isNotBlank()) {
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart,
                    propagateMinConstraints = false,
                ) { followUp() }
            }
        }
    }
}
