package com.tn.rxindexapp.presentation.screens.settings.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateSection
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * Clip runs before background so the fill takes the rounded 5 dp corners; padding comes last, so
 * it sits inside the tinted chip.
 */
@Composable
private fun SectionBadge(section: TemplateSection) {
    val c = rxColors
    Text(
        section.tab,
        color = c.ink3,
        fontSize = 10.5.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .background(c.paper)
            .padding(horizontal = 5.dp, vertical = 2.dp),
    )
}

/**
 * Holds no state. The caller owns selection, and `selected` holds template ids, not template
 * objects. Each tap goes straight to `onToggle`, so the caller must update `selected` for the
 * border and check mark to change.
 */
@Composable
private fun TemplatePickerSheet(
    templates: List<ClinicalTemplate>,
    selected: Set<String>,
    onToggle: (ClinicalTemplate) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = rxColors
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = c.bg) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .padding(start = 18.dp, end = 18.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Templates", color = c.ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Rows are keyed by `id`, so ids must be unique. Compose's lazy lists reject
                // duplicate keys. The same id drives the selected look.
                items(templates, key = { it.id }) { t ->
                    val on = t.id in selected
                    // Clickable comes after clip, so the ripple follows the 12 dp corners. It also
                    // comes before padding, so the 14 dp inset is part of the touch target.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(c.bg)
                            .border(
                                1.5.dp,
                                if (on) c.greenLine else c.line,
                                RoundedCornerShape(12.dp),
                            )
                            .clickable { onToggle(t) }
                            .padding(14.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        SectionBadge(t.section)
                        Text(
                            t.name,
                            color = c.ink,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.weight(1f),
                        )
                        // A selected row gets both a green border and this check mark. An
                        // unselected row shows neither.
                        if (on) {
                            Icon(
                                Icons.Filled.Check,
                                null,
                                tint = c.green,
                                modifier = Modifier.size(18.dp),
                            )
                        }
                    }
                }
            }
            // Done only closes the sheet. Toggles are already sent as they happen, so Done and a
            // swipe-away leave the same result.
            Button(
                onClick = onDismiss,
                colors = ButtonDefaults.buttonColors(c.ink, Color.White),
                shape = RoundedCornerShape(12.dp),
            ) { Text("Done", fontSize = 14.sp, fontWeight = FontWeight.ExtraBold) }
        }
    }
}

@Composable
private fun EmptyMembers(onAdd: () -> Unit) {
    val c = rxColors
    // The whole row is the tap target for `onAdd`, not just the plus icon.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.5.dp, c.line2, RoundedCornerShape(12.dp))
            .clickable(onClick = onAdd)
            .padding(horizontal = 14.dp, vertical = 15.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description is given, because the text beside the icon already says what the
        // row does.
        Icon(Icons.Filled.Add, null, tint = c.green, modifier = Modifier.size(18.dp))
        Column(Modifier.weight(1f)) {
            Text("Choose the templates", color = c.ink2, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
            Text(
                "One from each section makes a whole visit",
                color = c.ink3,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}
