/*
 * Shows a pickable list of clinical templates in one of two ways: a popup opened from a chevron
 * button, or a modal bottom sheet whose visibility the caller controls. Both hand off to one
 * private list composable. That list draws each template as a tappable row with its name and a
 * short preview of its body, in Bengali or English. Tapping a row plays a selection haptic, passes
 * the template to onPick and then calls onDismiss, so the pick arrives before the surface closes.
 * The popup keeps its own open flag and adds a close button; the sheet shows a hint line instead.
 */
package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.tn.rxindexapp.R

@Composable
fun ClinTemplatesMenu(
    id: ClinId,
    templates: List<ClinicalTemplate>,
    bengali: Boolean,
    onPick: (ClinicalTemplate) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalRxColors.current
    // The open flag lives only in this composable via remember, so it resets to closed whenever
    // the menu leaves composition.
    var open by remember { mutableStateOf(false) }
    // This one lambda is shared by outside-tap dismissal, the header close button and every row
    // tap, so all three close the popup the same way.
    val onDismiss: () -> Unit = { open = false }
    Box(modifier = modifier) {
        IconBtn(icon = RxIcons.Chevron, onClick = { open = true }, contentDescription = stringResource(id.labelRes))
        if (open) {
            // The popup is aligned to the top-start of the surrounding Box, so it opens over the
            // chevron button rather than centred on screen.
            Popup(alignment = Alignment.TopStart, onDismissRequest = onDismiss) {
                Box(
                    modifier = Modifier
                        .widthIn(max = 560.dp)
                        .heightIn(max = 640.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(colors.bg),
                ) {
                    ClinTemplateList(
                        id = id,
                        templates = templates,
                        bengali = bengali,
                        onPick = onPick,
                        onDismiss = onDismiss,
                        modifier = Modifier.padding(18.dp),
                        showClose = true,
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClinTemplateSheet(
    id: ClinId,
    templates: List<ClinicalTemplate>,
    bengali: Boolean,
    onPick: (ClinicalTemplate) -> Unit,
    onDismiss: () -> Unit,
) {
    // The sheet does not hide itself; the caller must stop composing it when onDismiss fires,
    // including after a row is picked.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        ClinTemplateList(
            id = id,
            templates = templates,
            bengali = bengali,
            onPick = onPick,
            onDismiss = onDismiss,
            modifier = Modifier.fillMaxHeight().padding(horizontal = 18.dp).padding(bottom = 28.dp),
        )
    }
}

/**
 * This is the shared body of both surfaces; showClose picks which header is drawn.
 */
@Composable
private fun ClinTemplateList(
    id: ClinId,
    templates: List<ClinicalTemplate>,
    bengali: Boolean,
    onPick: (ClinicalTemplate) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    showClose: Boolean = false,
) {
    val colors = LocalRxColors.current
    Column(modifier = modifier) {
        // With showClose set (popup only), the header is a title row with a close button;
        // otherwise it is the title plus a hint string.
        if (showClose) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(id.labelRes), style = RxFont.TitleLarge.copy(color = colors.ink, fontWeight = FontWeight.SemiBold), modifier = Modifier.weight(1f))
                IconBtn(icon = RxIcons.Close, onClick = onDismiss, contentDescription = stringResource(R.string.cd_close))
            }
            Spacer(Modifier.height(12.dp))
        } else {
            Text(stringResource(id.labelRes), style = RxFont.TitleLarge.copy(color = colors.ink, fontWeight = FontWeight.SemiBold))
            Text(stringResource(id.hintRes), style = RxFont.Small.copy(color = colors.ink4), modifier = Modifier.padding(top = 4.dp, bottom = 12.dp))
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(templates) { t ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.paper)
                        .border(0.5.dp, colors.bd, RoundedCornerShape(12.dp))
                        .clickable {
                            // onPick runs before onDismiss, so the caller has the chosen template
                            // before the popup flag clears or the sheet is asked to go.
                            RxHaptics.selection()
                            onPick(t)
                            onDismiss()
                        }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        // The bengali flag picks the name and body fields together, so a row never
                        // mixes the two languages.
                        Text(if (bengali) t.nameBn else t.nameEn, style = RxFont.BodyStrong.copy(color = colors.ink, fontWeight = FontWeight.SemiBold))
                        Text(
                            text = ((if (bengali) t.bodyBn else t.bodyEn) ?: "").replace("\n", " · "),
                            style = RxFont.Small.copy(color = colors.ink3),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // The trailing chevron has a null content description, so screen readers skip
                    // it and read only the row's text.
                    Icon(RxIcons.Chevron, null, tint = colors.ink4, modifier = Modifier.size(16.dp))
                }
            }
        }
    }
}
