/*
 * Draws a doctor's letterhead from a DoctorProfile and its active chamber, picking a centred
 * single column or a two-column row from the stack flag. Both branches read the same profile
 * fields and emit a line only for fields that are not blank. The name line is the exception: it
 * always appears, with a placeholder when blank. Colours come from one read of rxColors, and the
 * pad value sets the start, end and top insets while the bottom inset is fixed per layout.
 */
package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.resources.Res
import com.tn.rxindexapp.resources.logo_green
import com.tn.rxindexapp.ui.theme.rxColors

import org.jetbrains.compose.resources.painterResource

/**
 * Doctor letterhead with two layouts:
 *  - [stack] = true : centred, top-aligned stack (optional logo → name → degrees → designation
 *    → institute → BMDC, then chamber name/address and phone/hours below a divider).
 *  - [stack] = false: two-column header (left: doctor identity top-left; right: chamber block
 *    top-right).
 *
 * When [stack] = false the chamber block renders info only if present — blank chamber fields
 * drop their lines, so an empty chamber collapses to the identity half alone.
 */
@Composable
fun Letterhead(
    doc: DoctorProfile,
    modifier: Modifier = Modifier,
    stack: Boolean = false,
    pad: Dp = 20.dp,
    showLogo: Boolean = true
) {
    // Read once so both branches use the same palette, green for the name and highlights and ink
    // or ink2 for secondary lines.
    val c = rxColors
    if (stack) {
        // Single-column, centred layout.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(start = pad, end = pad, top = pad, bottom = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Hiding the logo also drops its 8 dp spacer, so the name moves up to the top padding
            // rather than leaving a gap.
            if (showLogo) {
                Image(
                    painter = painterResource(Res.drawable.logo_green),
                    contentDescription = "RxIndex",
                    modifier = Modifier.size(64.dp)
                )
                Spacer(Modifier.size(8.dp))
            }
            // The name is the only line shown even when blank, so the header always has at least
            // one row of text.
            Text(
                if (doc.name.isBlank()) "Doctor name" else doc.name,
                color = c.green, fontSize = 21.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            if (doc.degrees.isNotBlank()) Text(
                doc.degrees, color = c.ink2, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center, modifier = Modifier.padding(top = 3.dp)
            )
            if (doc.designation.isNotBlank()) Text(
                doc.designation, color = c.ink, fontSize = 12.5.sp,
                textAlign = TextAlign.Center, modifier = Modifier.padding(top = 2.dp)
            )
            if (doc.institute.isNotBlank()) Text(
                doc.institute, color = c.ink2, fontSize = 12.sp,
                textAlign = TextAlign.Center, modifier = Modifier.padding(top = 2.dp)
            )
            if (doc.bmdc.isNotBlank()) Text(
                "BMDC Reg. No: " + doc.bmdc, color = c.ink2, fontSize = 12.sp,
                modifier = Modifier.padding(top = 4.dp)
            )
            val ch = doc.activeChamber
            // The divider and both chamber lines appear only if at least one of the four chamber
            // fields has text. A chamber with every field blank leaves the stack ending at the
            // identity block.
            if (ch.name.isNotBlank() || ch.address.isNotBlank() || ch.phone.isNotBlank() || ch.hours.isNotBlank()) {
                Spacer(Modifier.size(11.dp))
                RxDivider()
                Spacer(Modifier.size(9.dp))
                // Name and address are joined on one line. For example, "City Clinic" and "Road 5"
                // give "City Clinic · Road 5", and an address alone gives just "Road 5".
                val venue = buildString {
                    if (ch.name.isNotBlank()) append(ch.name)
                    if (ch.address.isNotBlank()) {
                        // The separator goes in only when the name was appended first, so the
                        // venue never starts with a dot.
                        if (isNotEmpty()) append(" · ")
                        append(ch.address)
                    }
                }
                Text(
                    venue, color = c.ink2, fontSize = 11.5.sp,
                    textAlign = TextAlign.Center
                )
                // Blank entries are filtered out before joining, so phone "0171" with blank hours
                // yields "0171" with no trailing separator. When both are blank the string is
                // empty and the line below is skipped.
                val meta = listOf(ch.phone, ch.hours).filter { it.isNotBlank() }.joinToString("  ·  ")
                if (meta.isNotEmpty()) Text(
                    meta, color = c.green, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center, modifier = Modifier.padding(top = 2.dp)
                )
            }
        }
    } else {
    // Two equal-weight columns split the width left after the 20 dp gap. The right column keeps
    // its half even when all chamber fields are blank, leaving that half empty.
    Row(
        modifier = modifier.fillMaxWidth().padding(start = pad, end = pad, top = pad, bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top
    ) {
        // Identity lines stack from the top-left. The sizes run slightly larger than in the
        // stacked layout, for example 13 sp degrees instead of 12.5 sp.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(if (doc.name.isBlank()) "Doctor name" else doc.name, color = c.green, fontSize = 21.sp, fontWeight = FontWeight.Bold)
            if (doc.degrees.isNotBlank()) Text(doc.degrees, color = c.ink2, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 4.dp))
            if (doc.designation.isNotBlank()) Text(doc.designation, color = c.ink, fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp))
            if (doc.institute.isNotBlank()) Text(doc.institute, color = c.ink2, fontSize = 12.5.sp, modifier = Modifier.padding(top = 2.dp))
            if (doc.bmdc.isNotBlank()) Text("BMDC Reg. No: " + doc.bmdc, color = c.ink2, fontSize = 12.5.sp, modifier = Modifier.padding(top = 5.dp))
        }
        // Chamber lines are right-aligned. Each field gets its own row here instead of the joined
        // venue and meta strings used in the stacked layout.
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.End) {
            val ch = doc.activeChamber
            // A blank name is skipped without shifting the rest; the next line still carries its
            // own top padding, so a lone address starts 2 dp lower.
            if (ch.name.isNotBlank()) Text(ch.name, color = c.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
            if (ch.address.isNotBlank()) Text(ch.address, color = c.ink2, fontSize = 12.sp, textAlign = TextAlign.End, modifier = Modifier.padding(top = 2.dp))
            if (ch.phone.isNotBlank()) Text(ch.phone, color = c.ink2, fontSize = 12.sp, textAlign = TextAlign.End, modifier = Modifier.padding(top = 3.dp))
            if (ch.hours.isNotBlank()) Text(ch.hours, color = c.green, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End, modifier = Modifier.padding(top = 3.dp))
        }
    }
    }
}
