/*
 * Renders a prescription sheet from a doctor profile and the builder state as a white, rounded,
 * bordered card with a letterhead, a green rule, a patient bar, a body and a footer.
 * PrescriptionPaper chooses between a single stacked column (narrow without splitBody) and a
 * two-panel row, and both layouts reuse the same private blocks: allergy block, clinical rail, ℞
 * glyph, medicine list, advice/follow-up band and generated footer. Two flags, railHasContent and
 * footerHasContent, are computed once per composition and decide whether the rail and the band are
 * laid out at all, while each block also skips itself when its own data is empty. The bengali flag
 * only switches band labels through tr and pair and is passed on to fuText and regimenSummary. The
 * public helper rxPrefix abbreviates the dosage form shown before each medicine name, and
 * splitGenericStrength cuts a generic text into name and strength.
 */
package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.domain.model.label
import com.tn.rxindexapp.presentation.screens.builder.BuilderState
import com.tn.rxindexapp.presentation.screens.builder.clinical.ClinId
import com.tn.rxindexapp.presentation.screens.builder.clinical.clinSection
import com.tn.rxindexapp.presentation.screens.builder.clinical.fuText
import com.tn.rxindexapp.presentation.screens.builder.clinical.linesOf
import com.tn.rxindexapp.presentation.screens.builder.clinical.vitalsText
import com.tn.rxindexapp.presentation.screens.builder.genericAndStrength
import com.tn.rxindexapp.presentation.screens.builder.regimenSummary
import com.tn.rxindexapp.resources.Res
import com.tn.rxindexapp.resources.rxindex_mark
import com.tn.rxindexapp.ui.theme.RxInk
import com.tn.rxindexapp.ui.theme.rxColors
import org.jetbrains.compose.resources.painterResource

/**
 * narrow picks the compact metrics and the stacked letterhead; splitBody only matters together
 * with narrow, choosing the two-panel branch over the single column. rxId and date are printed as
 * given, and a blank date is left out of the patient bar.
 */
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
    // Clipping to the same 8dp shape that the border uses makes the white background follow the
    // rounded corners instead of showing square ones.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, c.line, RoundedCornerShape(8.dp))
            .background(Color.White)
    ) {
        // Letterhead
        Letterhead(doc, stack = narrow, showLogo = !narrow)
        // Green rule
        Box(Modifier.fillMaxWidth().height(3.dp).background(c.green))
        // Patient bar
        PatientBar(state, date, narrow)

        // Prior labs/vitals and the allergy check go in the summary rail left of
        // the Rx, Advice/Follow‑up in the notes band under the prescription; each
        // is omitted when there is nothing to show.
        val railHasContent = state.allergies.isNotBlank() || railHasClinical(state)
        // Follow-up counts as content only through its rendered text in the chosen language, so a
        // follow-up value that fuText turns into blank text does not bring the band in.
        val footerHasContent = state.clinical.advice.isNotEmpty() ||
                               fuText(state.clinical.followUp, bengali).isNotBlank()

        // The single column is used only when narrow is set and splitBody is not; every other
        // combination takes the two-panel branch below.
        if (narrow && !splitBody) {
            // Single column: allergies and clinical rail above the prescription,
            // notes band below it.
            Column(
                Modifier.fillMaxWidth().padding(16.dp, 16.dp, 16.dp, 18.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // A blank allergy string draws nothing here, so no empty red heading appears.
                state.allergies.takeIf { it.isNotBlank() }?.let { AllergyBlock(it, Modifier.padding(bottom = 14.dp)) }
                // The rail is composed unconditionally in this branch; each ClinBlock inside
                // returns early when its section has no lines and no vitals.
                ClinicalRail(state, Modifier.padding(bottom = 14.dp))
                RxGlyphMark(30.sp)
                Spacer(Modifier.size(12.dp))
                RxList(state, narrow = true, bengali = bengali)
                // The divider and the spacers around the band sit inside the same check, so no
                // lone rule is drawn when advice and follow-up are both empty.
                if (footerHasContent) {
                    Spacer(Modifier.size(16.dp))
                    RxDivider()
                    Spacer(Modifier.size(12.dp))
                    ClinicalBand(state, bengali, stacked = true)
                }
                Spacer(Modifier.size(22.dp))
                // No extra padding is needed here because the enclosing column already supplies
                // the 16dp side insets.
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
                // The rail column and its hairline divider are both skipped when there are no
                // allergies and no clinical data, and the prescription then takes the full width.
                if (railHasContent) {
                    // The rail weight pairs with the prescription weight below so the two always
                    // sum to 1: 0.34 + 0.66 when narrow, 0.30 + 0.70 otherwise.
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
                    // fillMaxHeight lets the 1dp divider stretch to the row height, which is at
                    // least the heightIn minimum of 220dp or 300dp.
                    RxDivider(Modifier.fillMaxHeight().width(1.dp))
                }
                Column(
                    Modifier
                        .weight(
                            when {
                                // Example: a wide paper with a rail gives the rail 30% and the
                                // prescription 70% of the row; without a rail the prescription
                                // weight is 1 and it fills the row alone.
                                !railHasContent -> 1f
                                narrow -> 0.66f
                                else -> 0.70f
                            }
                        )
                        .padding(start = if (narrow) 12.dp else 22.dp, top = 16.dp, end = if (narrow) 14.dp else 22.dp, bottom = 16.dp)
                ) {
                    // The glyph leads the prescription column, at 30sp when narrow and 34sp
                    // otherwise.
                    RxGlyphMark(if (narrow) 30.sp else 34.sp)
                    Spacer(Modifier.size(if (narrow) 12.dp else 14.dp))
                    RxList(state, narrow, bengali)
                }
            }
            // Clinical notes band (Advice / Follow‑up), spanning beneath the Rx.
            if (footerHasContent) {
                // Stacked only on a narrow paper that reached this branch through splitBody; a
                // wide paper shows advice and follow-up side by side.
                ClinicalBand(
                    state, bengali, stacked = narrow,
                    modifier = Modifier.padding(
                        start = if (narrow) 16.dp else 24.dp,
                        end = if (narrow) 16.dp else 24.dp,
                        top = 4.dp
                    )
                )
            }
            // The footer uses the same horizontal insets as the band so their left edges line up.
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

// True when any clinical section or the vitals hold data.
private fun railHasClinical(state: BuilderState): Boolean {
    // CC, O/E, investigations and diagnosis are checked through their raw lists, and vitals
    // through their own isEmpty, so a vitals entry alone is enough to bring in the rail.
    val c = state.clinical
    return c.cc.isNotEmpty() || c.oe.isNotEmpty() || !c.vitals.isEmpty()
        || c.inv.isNotEmpty() || c.dx.isNotEmpty()
}

@Composable
private fun ClinicalRail(state: BuilderState, modifier: Modifier = Modifier) {
    // Sections are drawn in a fixed order, CC, O/E, investigations and diagnosis, each spaced 14dp
    // apart, and an empty section leaves no gap because its ClinBlock emits nothing.
    val c = state.clinical
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        ClinBlock(ClinId.CC, c.linesOf(ClinId.CC))
        // O/E takes its lines straight from c.oe and receives the vitals text only when vitals are
        // present, so an O/E block can show just the vitals box with no lines under it.
        ClinBlock(ClinId.OE, c.oe, vitals = if (c.vitals.isEmpty()) null else vitalsText(c.vitals))
        ClinBlock(ClinId.INV, c.linesOf(ClinId.INV))
        ClinBlock(ClinId.DX, c.linesOf(ClinId.DX))
    }
}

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
    // The follow-up text is computed once and used both for the blank check in the side-by-side
    // layout and for the printed line.
    val fu = fuText(cl.followUp, bengali)

    // The lambda checks for empty advice itself, and both layouts check again before calling it,
    // so an empty list never produces a lone ADVICE heading.
    val advice: @Composable () -> Unit = {
        if (cl.advice.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(tr(bengali, "ADVICE", "উপদেশ"), style = LabelStyle, color = UnderlineInk)
                // Each advice item gets its own row with a monospace bullet, so the bullet keeps a
                // fixed width in front of the item text.
                cl.advice.forEach { a ->
                    Row {
                        Text("•  ", color = UnderlineInk, fontFamily = PrintMono, fontSize = 11.sp)
                        Text(a, style = BodyStyle, color = UnderlineInk)
                    }
                }
            }
        }
    }

    // pair returns only the label when the follow-up text is blank, so this lambda always prints
    // at least the FOLLOW-UP heading.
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
            // In the stacked layout the follow-up line is drawn with no blank check; with a blank
            // follow-up it shows the label on its own.
            followUp()
        }
    } else {
        // Each Box is added only when it has content, and a single weighted child fills the whole
        // row. Example with both present and 540dp of width: minus the 24dp gap, 516dp is split
        // 1.7:1, giving about 325dp to advice and 191dp to follow-up.
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Advice gets a 1.7 : 1 share of the width against Follow-up; each Box keeps
            // its text top-aligned.
            if (cl.advice.isNotEmpty()) {
                Box(
                    modifier = Modifier.weight(1.7f),
                    contentAlignment = Alignment.TopStart,
                    propagateMinConstraints = false,
                ) { advice() }
            }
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

// Draws one clinical section: its title, an optional vitals box and its
// numbered or bulleted lines. Nothing is drawn when there is no content.
@Composable
private fun ClinBlock(id: ClinId, lines: List<String>, vitals: String? = null) {
    // Returning before the Column means an empty section adds no child to the rail, so spacedBy
    // inserts no gap for it.
    if (lines.isEmpty() && vitals.isNullOrBlank()) return
    val c = rxColors
    // clinSection supplies the section metadata; its short name is the green title.
    val sec = clinSection(id)
    Column(Modifier.fillMaxWidth()) {
        Text(sec.short, color = c.green, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        if (!vitals.isNullOrBlank()) {
            // The vitals box is drawn under the title and above any lines, inside a 1dp bordered
            // rounded frame.
            Box(
                Modifier.padding(top = 4.dp).fillMaxWidth()
                    .clip(RoundedCornerShape(6.dp))
                    .border(1.dp, c.line, RoundedCornerShape(6.dp))
                    .padding(horizontal = 8.dp, vertical = 5.dp),
            ) { Text(vitals, color = c.ink, fontSize = 12.sp) }
        }
        // Example: lines ["Fever", "Cough"] print as "1. Fever" and "2. Cough", while the single
        // line ["Fever"] prints as "• Fever".
        lines.forEachIndexed { i, t ->
            // Several lines are numbered; a single line gets a bullet.
            val marker = if (lines.size > 1) "${i + 1}." else "•"
            Text("$marker $t", color = c.ink, fontSize = 13.5.sp, modifier = Modifier.padding(top = 2.dp))
        }
    }
}

// ============================================================
// Patient bar
// ============================================================
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PatientBar(state: BuilderState, date: String, narrow: Boolean) {
    // The age part is dropped when age is blank, leaving only the gender label; otherwise it reads
    // age, the unit's short form, a comma, then the gender label.
    val c = rxColors
    // "<age> <unit>, <sex>", skipping the age part when it is blank
    val ageSex = listOfNotNull(
        state.age.takeIf { it.isNotBlank() }?.let { "$it ${state.ageUnit.short()}" },
        state.gender.label()
    ).joinToString(", ")

    // The narrow bar uses FlowRow, so items that do not fit wrap onto further lines with 6dp
    // between them instead of being squeezed.
    if (narrow) {
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Each field is shown only when non-blank, so a partly filled form prints just the
            // known items.
            if (state.patientName.isNotBlank()) PItem("Name", state.patientName)
            if (ageSex.isNotBlank()) PItem("Age/Sex", ageSex)
            if (state.weight.isNotBlank()) PItem("Wt", "${state.weight} kg")
            if (date.isNotBlank()) PItem("Date", date)
        }
    } else {
        // The wide bar keeps every item on one line, centred vertically.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(22.dp)
        ) {
            if (state.patientName.isNotBlank()) PItem("Name", state.patientName)
            if (ageSex.isNotBlank()) PItem("Age/Sex", ageSex)
            if (state.weight.isNotBlank()) PItem("Wt", "${state.weight} kg")
            // The weighted spacer is added only together with the date, so with no date the other
            // items stay packed at the start.
            if (date.isNotBlank()) {
                // Push the date to the trailing edge
                Spacer(Modifier.weight(1f))
                PItem("Date", date)
            }
        }
    }
    // The divider closes the bar in both the narrow and the wide layout.
    RxDivider()
}

@Composable
private fun PItem(key: String, value: String, valueColor: Color = rxColors.ink) {
    val c = rxColors
    Row(verticalAlignment = Alignment.Top) {
        Text(
            text = "$key: ",
            color = c.ink3,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = value,
            color = valueColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

// Draws the list of prescribed medicines, one numbered block per item.
@Composable
private fun RxList(state: BuilderState, narrow: Boolean, bengali: Boolean = false) {
    val c = rxColors
    // With no medicines nothing is emitted, so the list adds no height under the ℞ glyph.
    if (state.medicines.isEmpty()) return
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(if (narrow) 12.dp else 14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        state.medicines.forEachIndexed { index, med ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The index sits in a fixed 20dp column so the medicine texts align whatever the
                // item number.
                Text(
                    text = "${index + 1}.",
                    modifier = Modifier.width(20.dp),
                    color = c.ink2,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Bold
                )
                Column(modifier = Modifier.weight(1f)) {
                    // Rx + brand + [generic + strength]
                    val (generic, strength) = genericAndStrength(med)
                    // Example: generic "Dipyridamole" and strength "100 mg" give "  [Dipyridamole]
                    // 100 mg"; the two leading spaces separate the bracket from the bold name
                    // drawn just before it.
                    val bracket = when {
                        generic.isNotBlank() && strength.isNotBlank() -> "  [$generic] $strength"
                        generic.isNotBlank() -> "  [$generic]"
                        strength.isNotBlank() -> "  $strength"
                        else -> ""
                    }
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        // When the form is null or blank, rxPrefix returns "" and trim removes the
                        // leading space, so only the name is printed.
                        Text(
                            text = "${rxPrefix(med.form)} ${med.name}".trim(),
                            color = c.ink,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        if (bracket.isNotBlank()) {
                            Text(
                                text = bracket,
                                color = c.ink2,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                    // Regimen line
                    val regimen = regimenSummary(med, bengali)
                    // A blank regimen summary draws no line, so no empty 2dp-padded row appears.
                    if (regimen.isNotBlank()) {
                        Text(
                            text = regimen,
                            modifier = Modifier.padding(top = 2.dp),
                            color = c.ink2,
                            fontSize = 13.sp
                        )
                    }
                    // Notes (green)
                    med.notes?.takeIf { it.isNotBlank() }?.let {
                        // Notes are printed in green after an em dash, and null or blank notes are
                        // skipped.
                        Text(
                            text = "— $it",
                            modifier = Modifier.padding(top = 2.dp),
                            color = c.green,
                            fontSize = 12.5.sp
                        )
                    }
                }
            }
        }
    }
}

// Allergy heading in red with the allergy text below it.
@Composable
private fun AllergyBlock(value: String, modifier: Modifier = Modifier) {
    val c = rxColors
    // Both the heading and the allergy text are red; the text is larger and semibold so it stands
    // out in the rail or the column.
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("⚠ ALLERGIES", color = c.red, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Text(
            text = value,
            color = c.red,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 3.dp)
        )
    }
}

// Footer of the prescription paper: a rule, the RxIndex mark, the generated-by line,
// the prescription id and a signature label.
@Composable
private fun GeneratedFooter(doc: DoctorProfile, rxId: String, date: String, modifier: Modifier = Modifier) {
    val c = rxColors
    Column(modifier = modifier.fillMaxWidth()) {
        // The 1dp rule spans the full width and separates the footer from the content above it.
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.line))
        // Bottom alignment keeps the mark, the generated-by lines and the Signature label on a
        // shared baseline area.
        Row(
            Modifier.fillMaxWidth().padding(top = 9.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Image(
                painter = painterResource(Res.drawable.rxindex_mark),
                contentDescription = "RxIndex",
                modifier = Modifier.size(28.dp),
            )
            // The weighted middle column takes the remaining width, which pushes the Signature
            // column to the trailing edge.
            Column(Modifier.weight(1f)) {
                Text("Generated by RxIndex app", fontSize = 11.5.sp, color = c.ink3, fontWeight = FontWeight.Medium)
                Text(rxId, fontSize = 9.sp, color = c.ink3)
            }
            Column(horizontalAlignment = Alignment.End) {
                // The 24dp top padding leaves blank space above the Signature label for a
                // handwritten signature.
                Text("Signature", fontSize = 11.5.sp, color = c.ink2, modifier = Modifier.padding(top = 24.dp))
            }
        }
    }
}

// Bold serif prescription glyph in the theme's green
@Composable
private fun RxGlyphMark(size: TextUnit) {
    Text(
        text = "\u211e",
        color = rxColors.green,
        fontSize = size,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Serif
    )
}

// ─── Line builders ────────────────────────────────────────────────────────────

// Dosage-form prefix (Tab./Cap./Inj./Syp./…); unknown forms are returned as given
fun rxPrefix(form: String?): String {
    // Matching is case-insensitive on substrings, and the first branch that matches wins, so the
    // order of the checks decides the result.
    val f = form?.trim().orEmpty()
    return when {
        // Null, empty and whitespace-only forms all give "", which RxList then trims away.
        f.isEmpty() -> ""
        f.contains("cap", true) -> "Cap."
        f.contains("inj", true) -> "Inj."
        f.contains("infus", true) -> "Inf."
        f.contains("suppos", true) -> "Supp."
        f.contains("susp", true) -> "Susp."
        // Both spellings map to the same prefix, for example "Syrup" and "Syp" both give "Syp.".
        f.contains("syr", true) || f.contains("syp", true) -> "Syp."
        f.contains("drop", true) -> "Drop"
        f.contains("ointment", true) -> "Oint."
        f.contains("cream", true) -> "Cream"
        f.contains("gel", true) -> "Gel"
        f.contains("lotion", true) -> "Lotion"
        f.contains("sachet", true) -> "Sachet"
        f.contains("inhal", true) -> "Inhaler"
        // "nebul" comes after "inhal", so a form mentioning both becomes "Inhaler"; "Nebuliser
        // solution" becomes "Nebuliser" because solution is checked later.
        f.contains("nebul", true) -> "Nebuliser"
        f.contains("spray", true) -> "Spray"
        f.contains("powder", true) -> "Powder"
        f.contains("saline", true) -> "Saline"
        f.contains("solution", true) -> "Soln."
        // "tab" is checked last, so any earlier keyword in the same form wins; "Tablet" alone
        // gives "Tab.", and an unmatched form such as "Patch" is returned trimmed as given.
        f.contains("tab", true) -> "Tab."
        else -> f
    }
}

// Splits "Dipyridamole 100 mg" → ("Dipyridamole", "100 mg")
fun splitGenericStrength(generic: String): Pair<String, String> {
    val s = generic.trim()
    val idx = s.indexOfFirst { it.isDigit() }
    // idx is -1 when there is no digit and 0 when the text starts with a digit; both cases return
    // the whole text with an empty strength.
    if (idx <= 0) return s to ""
    // The cut is the first digit that follows whitespace, so digits inside a word stay in the
    // name. Example: "Vitamin B12 500 mcg" skips the 1 and 2 of "B12" and cuts at index 12, giving
    // ("Vitamin B12", "500 mcg"). s[it - 1] stays in range because it starts at idx, which is at
    // least 1.
    val cut = (idx until s.length).firstOrNull { s[it].isDigit() && s[it - 1].isWhitespace() } ?: return s to ""
    // Example: "Dipyridamole 100 mg" has its first digit at index 13, right after the space at 12,
    // so it cuts there and trims both sides.
    return s.substring(0, cut).trim() to s.substring(cut).trim()
}

// ============================================================
// Paper text styles and helpers of the advice / follow-up band
// ============================================================
private val UnderlineInk: Color = RxInk
/**
 * The monospace family is used only for the advice bullet.
 */
private val PrintMono: FontFamily = FontFamily.Monospace
/**
 * The wide letter spacing is applied to the ADVICE heading.
 */
private val LabelStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.6.sp)
/**
 * The body style is shared by the advice items and the follow-up line, so both use the same size
 * and line height.
 */
private val BodyStyle = TextStyle(fontSize = 13.5.sp, lineHeight = 19.sp)

// The Bengali text on a Bengali paper, else the English.
private fun tr(bengali: Boolean, en: String, bn: String): String = if (bengali) bn else en

// "LABEL: value" (Bengali takes the visarga "ঃ" as its colon); a blank value leaves the label alone.
private fun pair(label: String, value: String, bengali: Boolean): String =
    if (value.isBlank()) label else "$label${if (bengali) "ঃ" else ":"} $value"
