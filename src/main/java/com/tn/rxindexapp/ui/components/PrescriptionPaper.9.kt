package com.tn.rxindexapp.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import com.tn.rxindexapp.ui.theme.rxColors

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
    // Null or blank form gives an empty prefix.
    val f = form?.trim().orEmpty()
    return when {
        f.isEmpty() -> ""
        // Branches run in order and the first match wins, so "tab" is tested last: "Tablet for
        // oral suspension" gives "Susp.", not "Tab.".
        f.contains("cap", true) -> "Cap."
        f.contains("inj", true) -> "Inj."
        f.contains("infus", true) -> "Inf."
        f.contains("suppos", true) -> "Supp."
        f.contains("susp", true) -> "Susp."
        f.contains("syr", true) || f.contains("syp", true) -> "Syp."
        f.contains("drop", true) -> "Drop"
        f.contains("ointment", true) -> "Oint."
        f.contains("cream", true) -> "Cream"
        f.contains("gel", true) -> "Gel"
        f.contains("lotion", true) -> "Lotion"
        f.contains("sachet", true) -> "Sachet"
        f.contains("inhal", true) -> "Inhaler"
        f.contains("nebul", true) -> "Nebuliser"
        f.contains("spray", true) -> "Spray"
        f.contains("powder", true) -> "Powder"
        f.contains("saline", true) -> "Saline"
        f.contains("solution", true) -> "Soln."
        f.contains("tab", true) -> "Tab."
        else -> f
    }
}

// Splits "Dipyridamole 100 mg" → ("Dipyridamole", "100 mg")
fun splitGenericStrength(generic: String): Pair<String, String> {
    val s = generic.trim()
    val idx = s.indexOfFirst { it.isDigit() }
    // -1 means no digit and 0 means a leading digit; both keep the whole text as the name with
    // empty strength, so "5% Dextrose" stays unsplit.
    if (idx <= 0) return s to ""
    return s.substring(0, idx).trim() to s.substring(idx).trim()
}
