package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.presentation.screens.builder.clinical.ClinId
import com.tn.rxindexapp.presentation.screens.builder.clinical.clinSection
import com.tn.rxindexapp.ui.theme.rxColors

// Draws one clinical section: its title, an optional vitals box and its
// numbered or bulleted lines. Nothing is drawn when there is no content.
@Composable
private fun ClinBlock(id: ClinId, lines: List<String>, vitals: String? = null) {
    // A blank vitals string counts as absent, so a section with no lines and only whitespace
    // vitals draws nothing, not even its title.
    if (lines.isEmpty() && vitals.isNullOrBlank()) return
    val c = rxColors
    val sec = clinSection(id)
    Column(Modifier.fillMaxWidth()) {
        Text(sec.short, color = c.green, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        if (!vitals.isNullOrBlank()) {
            // Modifier order matters: the top padding sits outside the border, and the last
            // padding spaces the text inside it. Clip and border share the same 6dp shape so their
            // corners line up.
            Box(
                Modifier.padding(top = 4.dp).fillMaxWidth()
                    .clip(RoundedCornerShape(6.dp))
                    .border(1.dp, c.line, RoundedCornerShape(6.dp))
                    .padding(horizontal = 8.dp, vertical = 5.dp),
            ) { Text(vitals, color = c.ink, fontSize = 12.sp) }
        }
        lines.forEachIndexed { i, t ->
            // Several lines are numbered; a single line gets a bullet.
            val marker = if (lines.size > 1) "${i + 1}." else "•"
            Text("$marker $t", color = c.ink, fontSize = 13.5.sp, modifier = Modifier.padding(top = 2.dp))
        }
    }
}
