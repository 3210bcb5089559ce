/*
 * Renders a prescription as one self-contained HTML string with inline CSS for printing or PDF
 * output, plus a separate calibration page. prescriptionHtml builds the patient bar, medicine
 * rows, clinical blocks, the advice/follow-up band, the header and the footer as separate
 * fragments from the draft and the doctor profile, then splices them into a single page template.
 * Each fragment becomes an empty string when its data is blank, so absent sections leave no empty
 * markup. PrintSettings decides whether the letterhead and footer are drawn or replaced by blank
 * zones sized from inch presets, and printAlignmentTestHtml draws rules at those same offsets.
 * Text from the profile and draft goes through esc before it enters the markup.
 */
package com.tn.rxindexapp.presentation.screens.preview

import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.domain.model.label
import com.tn.rxindexapp.domain.model.PrintSettings
import com.tn.rxindexapp.presentation.screens.builder.BuilderState
import com.tn.rxindexapp.presentation.screens.builder.genericAndStrength
import com.tn.rxindexapp.presentation.screens.builder.regimenSummary
import com.tn.rxindexapp.presentation.screens.builder.clinical.ClinId
import com.tn.rxindexapp.presentation.screens.builder.clinical.clinSection
import com.tn.rxindexapp.presentation.screens.builder.clinical.fuText
import com.tn.rxindexapp.presentation.screens.builder.clinical.linesOf
import com.tn.rxindexapp.presentation.screens.builder.clinical.vitalsText
import com.tn.rxindexapp.ui.components.rxPrefix

/**
 * Builds the printable prescription HTML.
 */
fun prescriptionHtml(
    profile: DoctorProfile,
    draft: BuilderState,
    rxStamp: String,
    date: String,
    logoDataUri: String = "",
    footerFixed: Boolean = false,
    bengali: Boolean = false,
    settings: PrintSettings = PrintSettings.DEFAULT,
): String {
    // Drops the age part when the age is blank and removes any null entry, so a lone gender label
    // prints without a leading comma.
    val ageSex = listOfNotNull(
        if (draft.age.isNotBlank()) "${draft.age} ${draft.ageUnit.short()}" else null,
        draft.gender.label(),
    ).joinToString(", ")

    // Each present field adds its own span, so the patient bar can hold zero to three cells; an
    // empty string leaves the cell blank.
    val patientCells = buildString {
        if (draft.patientName.isNotBlank()) append("<span class='pc'><b>Name:</b> ${esc(draft.patientName)}</span>")
        if (ageSex.isNotBlank()) append("<span class='pc'><b>Age/Sex:</b> ${esc(ageSex)}</span>")
        if (draft.weight.isNotBlank()) append("<span class='pc'><b>Wt:</b> ${esc(draft.weight)} kg</span>")
    }

    // Each medicine becomes its own one-row table, and the index i is shifted by one so numbering
    // starts at "1.".
    val rows = draft.medicines.mapIndexed { i, m ->
        val (generic, strength) = genericAndStrength(m)
        // Combines the generic name and strength: "Paracetamol" with "500 mg" gives "[Paracetamol]
        // 500 mg", strength alone gives "500 mg", and neither gives an empty tag.
        val genTag = when {
            generic.isNotBlank() && strength.isNotBlank() -> "[$generic] $strength"
            generic.isNotBlank() -> "[$generic]"
            strength.isNotBlank() -> strength
            else -> ""
        }
        val gen = if (genTag.isNotBlank()) " <span class='gen'>${esc(genTag)}</span>" else ""
        // The bengali flag is passed through, so the regimen text follows the same language choice
        // as the follow-up text.
        val regLine = regimenSummary(m, bengali)
        val reg = if (regLine.isNotBlank()) "<div class='reg'>${esc(regLine)}</div>" else ""
        // isNullOrBlank treats a null note and a whitespace-only note alike, and orEmpty only
        // satisfies the nullable type, because this branch runs only for non-blank notes.
        val note = if (!m.notes.isNullOrBlank()) "<div class='note'>&#8212; ${esc(m.notes.orEmpty())}</div>" else ""
        """<table class='rx'><tr><td class='num'>${i + 1}.</td><td class='content'><div class='name'>${esc((rxPrefix(m.form) + " " + m.name).trim())}</div>$gen$reg$note</td></tr></table>"""
    }.joinToString("")

    // Allergies are the first item in the left rail and use red label and value styles from the
    // alg-blk rules.
    val allergy = if (draft.allergies.isNotBlank()) """<div class='blk alg-blk'><div class='lbl'>&#9888; ALLERGIES</div><div class='algv'>${esc(draft.allergies)}</div></div>""" else ""

    // ── Structured clinical context ──
    val cl = draft.clinical
    // Section titles come from the short label that clinSection gives for the id, escaped like any
    // other text.
    fun sectionHeader(id: ClinId) =
        "<div class='clbl'><span class='csh'>${esc(clinSection(id).short)}</span></div>"
    // One line is shown with a bullet and several lines are numbered, so ["Fever"] renders as "•
    // Fever", while ["Fever", "Cough"] renders as "1. Fever" and "2. Cough".
    fun linesHtml(lines: List<String>) = when {
        lines.isEmpty() -> ""
        lines.size == 1 -> "<div class='cln'>&#8226; ${esc(lines[0])}</div>"
        else -> lines.mapIndexed { i, l -> "<div class='cln'>${i + 1}. ${esc(l)}</div>" }.joinToString("")
    }
    // Generic block for sections that are only a list of lines; a section with no lines adds
    // nothing to the rail.
    fun textSection(id: ClinId): String {
        val v = cl.linesOf(id)
        return if (v.isEmpty()) "" else "<div class='blk'>${sectionHeader(id)}${linesHtml(v)}</div>"
    }
    val oeLines = cl.oe
    // The exam block appears when there are vitals, exam lines or both, and the vitals box comes
    // before the lines.
    val oeSection = if (cl.vitals.isEmpty() && oeLines.isEmpty()) "" else buildString {
        append("<div class='blk'>").append(sectionHeader(ClinId.OE))
        if (!cl.vitals.isEmpty()) append("<div class='vitals'>${esc(vitalsText(cl.vitals))}</div>")
        append(linesHtml(oeLines))
        append("</div>")
    }
    // These calls must run before railCells is built, which puts allergies, complaints, exam,
    // investigations and diagnosis in that order.
    val ccBlk = textSection(ClinId.CC); val invBlk = textSection(ClinId.INV); val dxBlk = textSection(ClinId.DX)
    // Left-rail clinical blocks, in display order.
    val railCells = allergy + ccBlk + oeSection + invBlk + dxBlk
    val advLines = cl.advice; val fuStr = fuText(cl.followUp, bengali)
    // The advice cell is styled at 63% and the follow-up cell at 37% width, and each cell is added
    // only when it has content.
    val bandCells = buildString {
        if (advLines.isNotEmpty()) append("<td class='bandc' style='width:63%'>${sectionHeader(ClinId.ADVICE)}${linesHtml(advLines)}</td>")
        if (fuStr.isNotBlank()) append("<td class='bandc' style='width:37%'>${sectionHeader(ClinId.FU)}<div class='cln'>${esc(fuStr)}</div></td>")
    }
    // When both advice and follow-up are empty, the whole band table is left out rather than
    // emitted with an empty row.
    val band = if (advLines.isEmpty() && fuStr.isBlank()) "" else """<table class='band'><tr>$bandCells</tr></table>"""

    // Only the active chamber is printed, and its blank fields are filtered out before they become
    // header lines.
    val ch = profile.activeChamber
    val chamberLines = listOf(ch.name, ch.address, ch.phone, ch.hours).filter { it.isNotBlank() }
    // Logo embedded from a data URI.
    val logoImgHtml = if (logoDataUri.isNotBlank()) "<img class='glogo' src='$logoDataUri' alt='RxIndex'/>" else ""
    // Signature area, rendered as the last cell of the footer table.
    val sigCellHtml = "<td class='sigcell'><div class='siglabel siglabel-spaced'>Signature</div></td>"

    // The inch presets are converted to millimetres at 25.4 mm per inch, so a 1.5 inch preset
    // gives a 38.1 mm blank zone. getValue throws if the preset key has no entry.
    val topSpacerMm = PrintSettings.TOP_INCHES.getValue(settings.topSpace) * 25.4
    val bottomSpacerMm = PrintSettings.BOTTOM_INCHES.getValue(settings.bottomSpace) * 25.4

    // With the header on, the doctor's details go on the left and the chamber on the right. With
    // it off, a blank zone of the top preset height reserves room for a pre-printed letterhead.
    val headerHtml = if (settings.headerOn) {
        """
  <table>
    <tr>
      <td style="vertical-align:top;">
        <div class="doc-name">${esc(profile.name.ifBlank { "Doctor name" })}</div>
        ${if (profile.degrees.isNotBlank()) "<div class='sub'>"+esc(profile.degrees)+"</div>" else ""}
        ${if (profile.designation.isNotBlank()) "<div class='sub'>"+esc(profile.designation)+"</div>" else ""}
        ${if (profile.institute.isNotBlank()) "<div class='sub'>"+esc(profile.institute)+"</div>" else ""}
        ${if (profile.bmdc.isNotBlank()) "<div class='sub'>BMDC Reg. No: ${esc(profile.bmdc)}</div>" else ""}
      </td>
      <td class="right">
        ${if (ch.name.isNotBlank()) "<div class='clinic'>"+esc(ch.name)+"</div>" else ""}
        ${chamberLines.filter{it!=ch.name}.joinToString(""){ "<div class='sub'>"+esc(it)+"</div>" }}
      </td>
    </tr>
  </table>
  <div class="strip"></div>
        """
    } else {
        "<div class=\"blankzone\" style=\"height:${topSpacerMm}mm;\"></div>"
    }

    // When footerFixed is set, the footer gets the fixed-position class and a 24px in-flow
    // spacer is placed before it. Otherwise the footer follows the content with an ordinary top
    // margin.
    val footerHtml = if (settings.footerOn) {
        // The fixed footer is taken out of the normal flow, and this 24px spacer keeps a little
        // room after the content.
        val footerSpacer = if (footerFixed) {
            "<div style='height:24px;'></div>"
        } else ""
        val footerClass = if (footerFixed) "genfooter genfooter-fixed" else "genfooter"
        """
  $footerSpacer
  <div class="$footerClass">
    <div class="genline"></div>
    <table class="genrow">
      <tr>
        ${if (logoImgHtml.isNotBlank()) "<td class='gcell'>$logoImgHtml</td>" else ""}
        <td class="gcell"><span class="gtext">Generated by RxIndex app</span><br/><span class="gid">${esc(rxStamp)}</span></td>
        $sigCellHtml
      </tr>
    </table>
  </div>
        """
    } else {
        // Even with the footer off, the blank zone takes the fixed class when footerFixed is set,
        // so the reserved bottom space stays pinned to the page bottom.
        val bzClass = if (footerFixed) "blankzone genfooter-fixed" else "blankzone"
        "<div class=\"$bzClass\" style=\"height:${bottomSpacerMm}mm;\"></div>"
    }

    // The page uses the paper size's name in @page with a 14 mm margin. When the rail is empty its
    // cell is left out, so the main Rx column takes the full table width.
    return """
<!DOCTYPE html>
<html xmlns="http://www.w3.org/1999/xhtml"><head><meta charset="utf-8"/>
<style>
  @page { size: ${settings.paperSize.name}; margin: 14mm; }
  /* 'Noto Sans Bengali' is embedded by the desktop PDF engine and covers both
     Bengali and Latin; Helvetica/Arial stay as fallbacks for the Android WebView
     and browser, which render Bengali via system fonts. */
  body { font-family: 'Noto Sans Bengali', Helvetica, Arial, sans-serif; color: #2A2118; margin: 0; font-size: 13px; }
  table { border-collapse: collapse; width: 100%; }
  .doc-name { font-size: 21px; font-weight: bold; color: #0B6E4F; }
  .sub { color: #6B5E4A; font-size: 13px; padding-top: 3px; }
  .right { text-align: right; vertical-align: top; }
  .clinic { font-weight: bold; font-size: 15px; }
  .strip { height: 3px; line-height: 3px; font-size: 1px; background: #0B6E4F; margin-top: 14px; }
  .pbar td { padding: 12px 0; border-bottom: 1px solid #E9E0D2; font-size: 13px; vertical-align: top; }
  .pbar .pc { padding-right: 22px; }
  .alg-blk .lbl { color: #B3261E; }
  .alg-blk .algv { color: #B3261E; font-weight: bold; }
  .pbar .id { color: #2A2118; font-size: 13px; text-align: right; white-space: nowrap; vertical-align: top; }
  .pbar .rxno { color: #9A8C76; font-size: 11px; }
  .body .rail { width: 34%; border-right: 1px solid #E9E0D2; padding: 16px 16px 16px 0; vertical-align: top; }
  .body .main { padding: 16px 0 16px 20px; vertical-align: top; }
  .blk { padding-bottom: 14px; }
  .lbl { font-size: 11px; font-weight: bold; color: #9A8C76; letter-spacing: 0.05em; }
  /* Structured clinical sections */
  .clbl { padding-bottom: 4px; }
  .csh { color: #0B6E4F; font-weight: bold; font-size: 12px; }
  .cln { color: #2A2118; font-size: 12.5px; padding-top: 2px; }
  .vitals { border: 1px solid #E9E0D2; padding: 5px 8px; font-size: 12px; color: #2A2118; margin: 3px 0 5px; }
  .band { border-top: 1px solid #E9E0D2; margin-top: 8px; }
  .band .bandc { padding: 12px 20px 0 0; vertical-align: top; }
  .rxsym { font-family: Georgia, 'Times New Roman', serif; font-size: 30px; font-weight: bold; color: #0B6E4F; padding-bottom: 12px; }
  .rx { margin-bottom: 14px; }
  .rx .num { color: #6B5E4A; font-weight: bold; width: 22px; vertical-align: top; }
  .rx .content { vertical-align: top; }
  .rx .name { font-size: 15px; font-weight: bold; color: #2A2118; }
  .rx .gen { color: #6B5E4A; font-weight: bold; }
  .rx .reg { color: #6B5E4A; font-size: 13px; padding-top: 2px; }
  .rx .note { color: #0B6E4F; font-size: 12.5px; padding-top: 2px; }
  .genfooter { margin-top: 12px; }
  /* Desktop (openhtmltopdf) pins the footer to the bottom of every page so it
     doesn't float mid-page when the prescription is short. */
  .genfooter-fixed { position: fixed; left: 0; right: 0; bottom: 0; margin-top: 0; }
  .genline { border-top: 1px solid #E9E0D2; height: 1px; line-height: 1px; font-size: 1px; }
  .genrow { width: 100%; margin-top: 6px; }
  .genrow .glogo { height: 22px; vertical-align: bottom; }
  .genrow .gcell { vertical-align: bottom; }
  .genrow .gtext { color: #9A8C76; font-size: 11px; font-weight: bold; padding-left: 6px; vertical-align: bottom; }
  .genrow .gid { color: #9A8C76; font-size: 8.5px; padding-left: 6px; }
  .genrow .sigcell { text-align: right; vertical-align: bottom; white-space: nowrap; }
  .siglabel { color: #6B5E4A; font-size: 11.5px; }
  .siglabel-spaced { margin-top: 28px; }
</style></head>
<body>
  $headerHtml
  <table class="pbar">
    <tr>
      <td>$patientCells</td>
      <td class="id"><b>Date:</b> ${esc(date)}<br/><span class="rxno">${esc(rxStamp)}</span></td>
    </tr>
  </table>
  <table class="body">
    <tr>
      ${if (railCells.isNotBlank()) "<td class=\"rail\">$railCells</td>" else ""}
      <td class="main"><div class="rxsym">Rx</div>$rows</td>
    </tr>
  </table>
  $band
  $footerHtml
</body></html>
    """.trimIndent()
}

/**
 * HTML page marking where the prescription body starts and ends on the sheet.
 */
fun printAlignmentTestHtml(printSettings: PrintSettings): String {
    // This page sets its @page margin to 0, so both rules are measured from the sheet edge using
    // the same inch presets as the prescription spacers, plus the prescription's 14mm page margin.
    val topMarginIn = PrintSettings.TOP_INCHES.getValue(printSettings.topSpace)
    // Both presets are read from the same maps as the prescription spacers, so the guide matches
    // what prescriptionHtml reserves.
    val bottomMarginIn = PrintSettings.BOTTOM_INCHES.getValue(printSettings.bottomSpace)
    // Formats inches with the double-prime sign and always keeps one decimal for whole values, so
    // 2.0 becomes "2.0″" and 1.5 becomes "1.5″".
    fun inLabel(v: Double): String {
        val s = if (v == v.toInt().toDouble()) "${v.toInt()}.0" else "$v"
        return "$s″"
    }
    // The top rule sits at preset millimetres plus 14, so a 1.0 inch preset puts it at 39.4 mm
    // from the sheet edge. The dashed box is inset 4 mm further (plus 18) inside the rules at both
    // top and bottom.
    return """
<!DOCTYPE html>
<html xmlns="http://www.w3.org/1999/xhtml"><head><meta charset="utf-8"/>
<style>
  @page { size: ${printSettings.paperSize.name}; margin: 0; }
  body { font-family: Helvetica, Arial, sans-serif; color: #2A2118; margin: 0; }
  .title { position: absolute; top: 10mm; left: 12mm; font-size: 12px; font-weight: bold; color: #0B6E4F; }
  .meta { position: absolute; top: 10mm; right: 12mm; font-size: 10px; color: #9A8C76; }
  .rule { position: fixed; left: 0; right: 0; border-top: 2px solid #0B6E4F; }
  .rule .tag { position: absolute; right: 12mm; background: #0B6E4F; color: #fff; font-size: 9px; font-weight: bold; padding: 2px 7px; border-radius: 4px; }
  .top-rule { top: ${topMarginIn * 25.4 + 14}mm; }
  .top-rule .tag { top: -18px; }
  .bottom-rule { bottom: ${bottomMarginIn * 25.4 + 14}mm; }
  .bottom-rule .tag { top: 4px; }
  .box { position: fixed; left: 12mm; right: 12mm; top: ${topMarginIn * 25.4 + 18}mm; bottom: ${bottomMarginIn * 25.4 + 18}mm;
    border: 1.5px dashed #CFC7B0; border-radius: 8px; display: flex; align-items: center; justify-content: center; text-align: center; }
  .box .msg { max-width: 70mm; font-size: 12px; color: #6B5E4A; line-height: 1.5; }
  .box .msg b { display: block; font-size: 14px; color: #2A2118; margin-bottom: 4px; }
</style></head>
<body>
  <div class="title">rxIndex · Print alignment guide</div>
  <div class="meta">${printSettings.paperSize.label} · top ${inLabel(topMarginIn)} / bottom ${inLabel(bottomMarginIn)}</div>
  <div class="rule top-rule"><span class="tag">BODY STARTS HERE · ${inLabel(topMarginIn)} ↓</span></div>
  <div class="rule bottom-rule"><span class="tag">↑ BODY ENDS HERE · ${inLabel(bottomMarginIn)}</span></div>
  <div class="box"><div class="msg"><b>Prescription body prints inside this box</b>Hold this sheet against your pad. If the pad's printed letterhead or footer crosses the dashed box, choose a larger reserved-space preset in Print settings.</div></div>
</body></html>
    """.trimIndent()
}

/**
 * Ampersands must be replaced first; otherwise the "&" inside "&lt;" and "&gt;" would be escaped
 * again, giving "&amp;lt;". For example, "a<b & c" becomes "a&lt;b &amp; c". Quotes are left as
 * they are.
 */
private fun esc(s: String): String =
    s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
