package com.tn.rxindexapp.presentation.screens.prescriptions

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.search.MarkField
import com.tn.rxindexapp.domain.model.search.MatchKind
import com.tn.rxindexapp.domain.model.search.PatientRun
import com.tn.rxindexapp.domain.model.search.PrescriptionSummary
import com.tn.rxindexapp.ui.components.RxTag
import com.tn.rxindexapp.ui.components.RxTagTone
import com.tn.rxindexapp.ui.theme.rxColors

@Composable
private fun ResultCard(run: PatientRun, onOpen: (PrescriptionSummary) -> Unit) {
    val c = rxColors
    val head = run.head
    val s = head.summary
    val shape = RoundedCornerShape(14.dp)
    // A run with one visit behaves as a plain prescription card. Two or more visits switch to the
    // visit list, and the card itself stops handling taps.
    val multi = run.visits.size > 1
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(c.card)
            .border(1.dp, c.line, shape)
            // Single-visit rows open on tap. Run-head rows have no action of their
            // own — their visits own the tap targets below.
            .then(if (multi) Modifier else Modifier.clickable { onOpen(s) })
            .padding(horizontal = 12.dp, vertical = 11.dp),
    ) {
        // Patient head: name + age/sex, date/count on the right.
        Row(verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                ) {
                    // Marks are passed only when the match hit the name field, so a serial hit
                    // leaves the name plain. A fuzzy match switches the marks to the gold tint. A
                    // blank name falls back to a placeholder and is never highlighted against the
                    // query.
                    Text(
                        text = highlighted(
                            s.patientName.ifBlank { "Unnamed patient" },
                            head.takeIf { head.markField == MarkField.NAME },
                            c.green100,
                            c.greenDk,
                            fuzzy = head.kind == MatchKind.FUZZY,
                            goldTint = c.goldLt,
                        ),
                        color = c.ink,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // No age/sex text is drawn when the label is null.
                    ageSexLabel(s)?.let {
                        Text(text = it, color = c.ink2, fontSize = 12.5.sp, maxLines = 1)
                    }
                }
                if (head.kind == MatchKind.FUZZY) {
                    Spacer(Modifier.size(4.dp))
                    RxTag(text = "similar spelling", tone = RxTagTone.Gold, compact = true)
                }
            }
            // Runs show their visit count here in place of a single date.
            if (multi) {
                RxTag(text = "${run.visits.size} visits", tone = RxTagTone.Neutral, compact = true)
            } else {
                Text(
                    text = dateLabel(s),
                    color = c.ink,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        if (multi) {
            // Visit list — each visit is individually tappable.
            Spacer(Modifier.size(6.dp))
            run.visits.forEach { visit ->
                VisitRow(visit) { onOpen(visit.summary) }
            }
        } else {
            // Child row: diagnosis, then serial + medicine count.
            Spacer(Modifier.size(6.dp))
            // A blank diagnosis is skipped entirely, but the 4dp spacer below still applies.
            if (!s.diagnosis.isBlank()) {
                Text(
                    text = s.diagnosis,
                    color = c.ink,
                    fontSize = 14.5.sp,
                    lineHeight = 20.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.size(4.dp))
            // Serial highlighting and bold weight apply only when the match landed on the serial.
            // Otherwise the serial renders in the muted ink3 colour with no marks.
            val childSerialHit = head.markField == MarkField.SERIAL
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The separator dot sits inside this let. A null serial drops both, so the
                // medicine count never starts with a stray dot.
                s.serial?.let {
                    Text(
                        text = highlighted(
                            it,
                            head.takeIf { childSerialHit },
                            c.green100,
                            c.greenDk,
                            maxVisible = 3,
                        ),
                        color = if (childSerialHit) c.ink else c.ink3,
                        fontSize = 12.5.sp,
                        fontWeight = if (childSerialHit) FontWeight.Bold else FontWeight.Normal,
                    )
                    Text(text = "·", color = c.ink3, fontSize = 12.5.sp)
                }
                // Exactly 1 gives "1 medicine". Any other count, including 0, gives the plural
                // form, such as "0 medicines".
                Text(
                    text = if (s.medicineCount == 1) "1 medicine"
                    else "${s.medicineCount} medicines",
                    color = c.ink3,
                    fontSize = 12.5.sp,
                )
            }
        }
    }
}
