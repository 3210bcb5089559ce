/*
 * Draws one medicine search result as a row with two tap targets: a wide area that opens the
 * medicine and a round button that adds it. The wide area shows a form tile with a short form
 * badge under it, then the name, strength and price on one line, and the generic name,
 * manufacturer and an optional tag on a second line. Helper functions shorten the dosage form to a
 * badge and the manufacturer to two words. The tile itself is drawn by FormTile.
 */
package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.presentation.screens.builder.priceLabel
import com.tn.rxindexapp.ui.components.FormTile
import com.tn.rxindexapp.ui.components.RxDivider
import com.tn.rxindexapp.ui.components.RxTag
import com.tn.rxindexapp.ui.components.RxTagTone
import com.tn.rxindexapp.ui.theme.rxColors
import java.util.Locale

/** One medicine search result. The whole row calls [onOpen]; the green “+” chip
 *  calls [onAdd]. [preferred] adds a small gold "Preferred" tag. */
@Composable
fun MedicineSearchRow(
    med: Medicine,
    compact: Boolean,
    onAdd: () -> Unit,
    onOpen: () -> Unit,
    addLabel: String = "Add to Rx",
    preferred: Boolean = false,
) {
    val c = rxColors
    val rowShape = RoundedCornerShape(12.dp)
    // The outer Column puts an RxDivider under every row, in both compact and card styles.
    Column {
        // Compact mode drops the rounded card background and narrows horizontal padding from 14dp
        // to 6dp. Vertical padding stays at 8dp in both modes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (compact) Modifier else Modifier.clip(rowShape).background(c.card))
                .padding(horizontal = if (compact) 6.dp else 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Main interactive area — tap opens detail sheet
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onOpen),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This column is as wide as its content. The tile is always drawn, even when the
                // form is null.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    MedTypeTile(form = med.form, size = 36.dp)
                    // A null or blank form shows no badge text, so the column holds only the 36dp
                    // tile.
                    med.form?.takeIf { it.isNotBlank() }?.let { raw ->
                        Text(
                            dosageFormShort(raw),
                            color = c.green,
                            fontSize = 9.5.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                        )
                    }
                }
                // The clickable row is weighted against the fixed 38dp add button, and this column
                // takes what is left after the tile column.
                Column(Modifier.weight(1f)) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Only the name is weighted, so strength and price keep their natural
                        // width and the name is cut with an ellipsis first.
                        Text(
                            med.name,
                            modifier = Modifier.weight(1f),
                            color = c.ink,
                            fontSize = 14.5.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // A null or blank strength shows nothing.
                        med.strength?.takeIf { it.isNotBlank() }?.let {
                            Text(it, color = c.ink2, fontSize = 12.5.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                        }
                        // A null result from priceLabel hides the price text.
                        priceLabel(med.price)?.let {
                            Text(it, color = c.green, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                        }
                    }
                    // Blank or null parts are dropped before joining, so no separator is left
                    // hanging. For example, "Paracetamol" with manufacturer "Acme Pharma Ltd"
                    // gives "Paracetamol · Acme Pharma". If both are missing the result is an
                    // empty string.
                    val meta = listOfNotNull(
                        med.genericName?.takeIf { it.isNotBlank() },
                        med.manufacturer?.takeIf { it.isNotBlank() }?.firstTwoWords(),
                    ).joinToString(" · ")
                    // The second line is built only when there is meta text or the row is
                    // preferred.
                    if (meta.isNotEmpty() || preferred) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The weighted meta text pushes the Preferred tag to the end of the
                            // line. Without meta, the tag sits alone at the start.
                            if (meta.isNotEmpty()) {
                                Text(
                                    meta,
                                    modifier = Modifier.weight(1f),
                                    color = c.ink2,
                                    fontSize = 12.sp,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                            if (preferred) RxTag("Preferred", tone = RxTagTone.Gold, small = true)
                        }
                    }
                }
            }
            // Quick-add button
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(c.greenLt)
                    .clickable(onClick = onAdd),
                contentAlignment = Alignment.Center,
            ) {
                // The icon's contentDescription carries addLabel, so accessibility services read
                // the button as that label.
                Icon(
                    Icons.Filled.Add,
                    contentDescription = addLabel,
                    tint = c.green,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
        RxDivider()
    }
}

/** Keeps the first two words. */
internal fun String.firstTwoWords(): String =
    trim().split("\\s+".toRegex()).take(2).joinToString(" ")

/**
 * Thin wrapper that forwards to FormTile with the same 36dp default used by the row.
 */
@Composable
internal fun MedTypeTile(form: String?, size: Dp = 36.dp) {
    FormTile(form = form, size = size)
}

/** Short, consistent form badge: CAP, TAB, INJ, SYP, DROP, OINT, …; otherwise the first four letters. */
internal fun dosageFormShort(form: String): String {
    // The text is matched in lowercase, but the fallback takes its letters from the original
    // trimmed text.
    val f = form.trim().lowercase()
    // The first matching branch wins, and every test is a substring test. So "Powder for
    // injection" gives INJ rather than PWD, "Inhalation solution" gives INH rather than SOL, and
    // "Eye drops" gives DROP. When nothing matches, the first four characters are uppercased:
    // "patch" gives "PATC", and shorter forms are kept whole.
    return when {
        f.contains("capsule") || f.contains("cap") -> "CAP"
        f.contains("tablet") || f.contains("tab") -> "TAB"
        f.contains("inject") || f.contains("inj") || f.contains("ampoule") ||
            f.contains("vial") || f.contains("iv ") -> "INJ"
        f.contains("infusion") || f.contains("infus") -> "INF"
        f.contains("suppository") || f.contains("supp") -> "SUPP"
        f.contains("suspension") || f.contains("susp") -> "SUSP"
        f.contains("syrup") || f.contains("syp") -> "SYP"
        f.contains("drop") -> "DROP"
        f.contains("ointment") || f.contains("oint") -> "OINT"
        f.contains("cream") -> "CRM"
        f.contains("gel") -> "GEL"
        f.contains("lotion") -> "LOT"
        f.contains("sachet") -> "SCH"
        f.contains("inhal") || f.contains("inhaler") || f.contains("mdi") || f.contains("hfa") -> "INH"
        f.contains("nebuli") || f.contains("nebul") -> "NEB"
        f.contains("spray") || f.contains("nasal") -> "SPRY"
        f.contains("powder") || f.contains("pfs") -> "PWD"
        f.contains("saline") -> "SAL"
        f.contains("solution") || f.contains("soln") -> "SOL"
        else -> form.trim().take(4).uppercase(Locale.ROOT)
    }
}
