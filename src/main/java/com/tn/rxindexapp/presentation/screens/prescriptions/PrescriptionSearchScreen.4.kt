package com.tn.rxindexapp.presentation.screens.prescriptions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.search.MarkField
import com.tn.rxindexapp.domain.model.search.PrescriptionMatch
import com.tn.rxindexapp.ui.theme.rxColors

// One prescription visit row: date, diagnosis (with the highlighted serial when the match
// is on the serial), medicine count and a trailing arrow.
@Composable
private fun VisitRow(match: PrescriptionMatch, onOpen: () -> Unit) {
    val c = rxColors
    val s = match.summary
    // clickable comes before padding, so the padded area is also tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The fixed 84dp width keeps diagnoses aligned across rows whatever the date's length.
        Text(
            text = s.dateLabel(),
            color = c.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.width(84.dp),
        )
        // The weighted column takes the leftover width, keeping count and arrow at the end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = s.diagnosis.ifBlank { "No diagnosis recorded" },
                color = c.ink, fontSize = 14.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // The serial line appears only when the match came from the serial, so other matches
            // keep a one-line row; the null check also covers serial-matched visits without one.
            if (match.markField == MarkField.SERIAL && s.serial != null) {
                Text(text = highlighted(s.serial, match, c.green100, c.greenDk, minLength = 3), color = c.ink3, fontSize = 12.sp)
            }
        }
        Text(text = "${s.medicineCount} med", color = c.ink3, fontSize = 12.sp)
        // The arrow has no description; the row's click carries the action.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null,
            tint = c.ink3, modifier = Modifier.size(16.dp),
        )
    }
}
