package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.FollowUp
import com.tn.rxindexapp.domain.model.Vitals
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.theme.RxColors

// ════════════════════════════════════════════════════════════════════════════
// Vitals strip
// ════════════════════════════════════════════════════════════════════════════

/** Flow-row content of the vitals strip: one chip per vital in [present], tinted by its flag. */
@Composable
private fun FlowRowScope.vitalsStripFlowContent(present: List<VitalField>, vitals: Vitals, colors: RxColors) {
    present.forEach { field ->
        val v = vitals.value(field.key)
        val flag = vitalFlag(field.key, v)
        // A null flag gets the neutral paper and ink colours and no arrow. HIGH and LOW each use
        // their own light background with a matching foreground.
        val bg = when (flag) { VitalFlag.HIGH -> colors.terraLt; VitalFlag.LOW -> colors.infoLt; null -> colors.paper }
        val fg = when (flag) { VitalFlag.HIGH -> colors.terra;   VitalFlag.LOW -> colors.info;   null -> colors.ink }
        Row(
            modifier = Modifier.clip(RoundedCornerShape(9.dp)).background(bg)
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label is drawn at 75% alpha of the value colour, so it reads as secondary to the
            // number.
            Text(field.label, color = fg.copy(alpha = 0.75f), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            // "/min" and "%" are written right after the number, other units after a space.
            Text("$v${if (field.unit == "/min" || field.unit == "%") "" else " "}${field.unit}",
                color = fg, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // The arrow shows the direction in text as well as by tint: ↑ for HIGH, ↓ for LOW.
            if (flag != null) Text(if (flag == VitalFlag.HIGH) "↑" else "↓",
                color = fg, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

// ════════════════════════════════════════════════════════════════════════════
// FollowUp editor
// ════════════════════════════════════════════════════════════════════════════

/** Flow-row content of the follow-up editor: the preset "when" chips and the custom-date chip. */
@Composable
private fun FlowRowScope.followUpEditorFlowContent(
    customDate: Boolean,
    followUp: FollowUp,
    bengali: Boolean,
    onSetWhen: (String) -> Unit,
    pickerOpen: MutableState<Boolean>,
) {
    // Selection compares the stored whenKey with the English key f.en, and onSetWhen is always
    // given f.en or an empty string, so the stored value does not depend on the display language.
    // An empty string means no preset is chosen.
    FU_WHEN.forEach { f ->
        val selected = followUp.whenKey == f.en
        // Tapping the selected preset clears it.
        RxChip(
            label = f.label(bengali),
            isActive = selected,
            onClick = { onSetWhen(if (selected) "" else f.en) },
            small = true,
        )
    }
    // This chip always opens the date picker. It is shown as active, with the formatted date, only
    // when customDate is true. Otherwise it shows a prompt in the chosen language.
    RxChip(
        label = when {
            customDate -> formatIsoDate(followUp.date)
            bengali -> "তারিখ বাছুন"
            else -> "Pick a date"
        },
        isActive = customDate,
        onClick = { pickerOpen.value = true },
        small = true,
    )
}

@Composable private fun RowScope.followUpEditorSetDateLabel(bengali: Boolean) { Text(if (bengali) "ঠিক আছে" else "Set date") }
@Composable private fun RowScope.followUpEditorClearLabel(bengali: Boolean) { Text(if (bengali) "মুছুন" else "Clear") }
@Composable private fun RowScope.followUpEditorCancelLabel(bengali: Boolean) { Text(if (bengali) "বাতিল" else "Cancel") }
