package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.presentation.screens.builder.BuilderState
import com.tn.rxindexapp.presentation.screens.builder.clinical.fuText
import com.tn.rxindexapp.ui.theme.rxColors

@Composable
fun PrescriptionPaper(
    doc: DoctorProfile, state: BuilderState,
    rxId: String, date: String,
    modifier: Modifier = Modifier, narrow: Boolean = false,
    bengali: Boolean = false,
    /** When true, a narrow paper still uses the two-panel body instead of the
     *  single stacked column. */
    splitBody: Boolean = false
) {
    val c = rxColors
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, c.line, RoundedCornerShape(8.dp))
            .background(Color.White)
    ) {
        // Letterhead
        Letterhead(doc, narrow = narrow, withLogo = !narrow)
        // Green rule
        Box(Modifier.fillMaxWidth().height(3.dp).background(c.green))
        // Patient bar
        PatientBar(state, date, narrow)

        // Prior labs/vitals and the allergy check go in the summary rail left of
        // the Rx, Advice/Follow‑up in the notes band under the prescription; each
        // is omitted when there is nothing to show.
        val railHasContent = state.allergies.isNotBlank() || railHasClinical(state)
        // Follow-up text is rendered in the chosen language, so this check uses the same `bengali`
        // flag; blank text for that language alone leaves no band.
        val footerHasContent = state.clinical.advice.isNotEmpty() ||
                               fuText(state.clinical.followUp, bengali).isNotBlank()

        // Stacking applies only when narrow and not split; a narrow split paper takes the
        // two-panel branch and keeps narrow spacing and weights.
        if (narrow && !splitBody) {
            // Single column: allergies and clinical rail above the prescription,
            // notes band below it.
            Column(
                Modifier.fillMaxWidth().padding(16.dp, 16.dp, 16.dp, 18.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // Allergies come first in the single column, matching their place at the top of
                // the rail in the two-panel body.
                state.allergies.takeIf { it.isNotBlank() }?.let { AllergyBlock(it, Modifier.padding(bottom = 14.dp)) }
                ClinicalRail(state, Modifier.padding(bottom = 14.dp))
                RxGlyphMark(30.sp)
                Spacer(Modifier.size(12.dp))
                RxList(state, narrow = true, bengali = bengali)
                if (footerHasContent) {
                    Spacer(Modifier.size(16.dp))
                    RxDivider()
                    Spacer(Modifier.size(12.dp))
                    ClinicalBand(state, bengali, stacked = true)
                }
                Spacer(Modifier.size(22.dp))
                GeneratedFooter(doc, rxId, date)
            }
        } else {
            // Two-panel body. Clinical summary (allergies/labs/vitals) sits in the
            // LEFT rail and the prescription in the RIGHT; the ℞ glyph leads the
            // prescription itself. A hairline divider forms only when the rail is
            // present. `narrow` slightly redistributes the width.
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = if (narrow) 220.dp else 300.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Without allergies or clinical data, both the rail and its divider are dropped,
                // not left as an empty column.
                if (railHasContent) {
                    Column(
                        Modifier
                            .weight(if (narrow) 0.34f else 0.30f)
                            .fillMaxHeight()
                            .padding(
                                start = if (narrow) 14.dp else 18.dp,
                                top = 16.dp,
                                end = if (narrow) 10.dp else 18.dp,
                                bottom = 16.dp
                            ),
                        verticalArrangement = Arrangement.spacedBy(if (narrow) 12.dp else 16.dp)
                    ) {
                        state.allergies.takeIf { it.isNotBlank() }?.let { AllergyBlock(it) }
                        ClinicalRail(state)
                    }
                    // The divider fills the Row height, which is at least 220 dp narrow or 300 dp
                    // wide, so it spans that height even for short lists.
                    RxDivider(Modifier.fillMaxHeight().width(1.dp))
                }
                Column(
                    Modifier
                        .weight(
                            when {
                                // Weights are paired so the rail and prescription always total 1
                                // (0.34 + 0.66 narrow, 0.30 + 0.70 wide); with no rail, the
                                // prescription takes the full width.
                                !railHasContent -> 1f
                                narrow -> 0.66f
                                else -> 0.70f
                            }
                        )
                        .padding(start = if (narrow) 12.dp else 22.dp, top = 16.dp, end = if (narrow) 14.dp else 22.dp, bottom = 16.dp)
                ) {
                    // Narrow papers use the 30 sp glyph, the same size as the single-column
                    // layout.
                    RxGlyphMark(if (narrow) 30.sp else 34.sp)
                    Spacer(Modifier.size(if (narrow) 12.dp else 14.dp))
                    RxList(state, narrow, bengali)
                }
            }
            // Clinical notes band (Advice / Follow‑up), spanning beneath the Rx.
            if (footerHasContent) {
                // A narrow split paper still stacks Advice and Follow-up, since `stacked` follows
                // `narrow` rather than `splitBody`.
                ClinicalBand(
                    state, bengali, stacked = narrow,
                    modifier = Modifier.padding(
                        start = if (narrow) 16.dp else 24.dp,
                        end = if (narrow) 16.dp else 24.dp,
                        top = 4.dp
                    )
                )
            }
            // The generated footer is drawn in both layouts whether or not any notes are present.
            GeneratedFooter(
                doc, rxId, date,
                Modifier.padding(
                    start = if (narrow) 16.dp else 24.dp,
                    end = if (narrow) 16.dp else 24.dp,
                    bottom = 18.dp
                )
            )
        }
    }
}
