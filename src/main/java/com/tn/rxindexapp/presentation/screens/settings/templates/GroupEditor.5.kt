package com.tn.rxindexapp.presentation.screens.settings.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateSection
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.RxColors

// Content of the template picker sheet: a heading, a hint, a scrolling list of
// visible templates grouped by section, and a done button.
@Composable
private fun ColumnScope.TemplatePickerSheetContent(
    colors: RxColors,
    onDismiss: () -> Unit,
    templates: List<ClinicalTemplate>,
    selected: Set<String>,
    onToggle: (ClinicalTemplate) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp).padding(bottom = 28.dp)) {
        Text("Templates in this group", color = colors.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text("Pick one or more from any section. Editing a template later updates every group that uses it.",
            color = colors.ink2, fontSize = 12.5.sp, lineHeight = 18.sp, modifier = Modifier.padding(top = 4.dp, bottom = 14.dp))
        // The list is capped at 420dp and scrolls on its own, so the Done button below stays
        // reachable however many templates exist.
        Column(Modifier.fillMaxWidth().heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
            // Sections appear in enum declaration order, not in the order of the templates list,
            // and hidden templates are left out entirely.
            TemplateSection.entries.forEach { s ->
                val rows = templates.filter { it.section == s && !it.hidden }
                // A section with no visible templates gets neither a label nor its trailing
                // spacer.
                if (rows.isNotEmpty()) {
                    TemplateLabel("${s.tab} · ${s.label}")
                    rows.forEach { t ->
                        val on = t.id in selected
                        // Clipping comes before background and clickable so the fill and touch
                        // ripple follow the rounded corners.
                        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(if (on) colors.greenLt else colors.card)
                            .border(1.dp, if (on) colors.green100 else colors.line, RoundedCornerShape(11.dp))
                            .clickable { onToggle(t) }.padding(horizontal = 12.dp, vertical = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.size(20.dp).clip(RoundedCornerShape(6.dp)).background(if (on) colors.green else Color.Transparent)
                                .border(1.5.dp, if (on) colors.green else colors.line2, RoundedCornerShape(6.dp)), contentAlignment = Alignment.Center) {
                                if (on) Icon(Icons.Filled.Check, null, Modifier.size(13.dp), tint = Color.White)
                            }
                            // The weight takes the width left after the checkbox, so long names
                            // and previews ellipsize on one line instead of widening the row.
                            Column(Modifier.weight(1f)) {
                                Text(t.name, color = colors.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                                Text(t.preview().joinToString(" · "), color = colors.ink3, fontSize = 11.5.sp, overflow = TextOverflow.Ellipsis,
                                    maxLines = 1, modifier = Modifier.padding(top = 1.dp))
                            }
                        }
                        Spacer(Modifier.size(7.dp))
                    }
                    Spacer(Modifier.size(6.dp))
                }
            }
        }
        Spacer(Modifier.size(10.dp))
        // Done only closes the sheet; every toggle has already been reported through onToggle.
        RxButton("Done", onDismiss, Modifier.fillMaxWidth(), RxButtonKind.Primary, RxButtonSize.Md)
    }
}
