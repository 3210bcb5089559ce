package com.tn.rxindexapp.util

/**
 * Maps a raw dosage-form string (free-form text, e.g.
 * "Tablet", "SR Tablet", "Film Coated Tablet", "Eye Drops", "Inj.") to one of a fixed set
 * of canonical categories for badge/filter display. Returns null when nothing matches so the
 * UI can fall back to the raw value. Order matters - the first matching category wins.
 */
fun dosageFormCategory(form: String?): String? {
    val f = form?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return null
    fun c(vararg keys: String) = keys.any { f.contains(it) }
    return when {
        // Keys match as substrings, so short ones like "cap" or "tab" also hit longer words.
        // Earlier rows win.
        c("capsule", "cap") -> "Capsule"
        c("tablet", "tab") -> "Tablet"
        c("infusion", "infus", "saline") -> "Infusion"
        // Injectable route - map to plain "Injection".
        c("inject", "inj", "ampoule", "vial", "iv ") -> "Injection"
        c("suppository", "supp") -> "Suppository"
        c("suspension", "susp") -> "Suspension"
        c("syrup", "syp") -> "Syrup"
        // "Eye Drops" ends here, but "Suspension Drops" already matched Suspension above.
        c("drop") -> "Drops"
        c("ointment", "oint") -> "Ointment"
        c("cream") -> "Cream"
        c("gel") -> "Gel"
        c("lotion") -> "Lotion"
        c("sachet") -> "Sachet"
        // Inhalation. HFA/MDI = metered-dose inhaler (aerosol) - folded into Inhaler.
        c("inhal", "inhaler", "mdi", "hfa") -> "Inhaler"
        c("nebuli", "nebul") -> "Nebuliser"
        // "Nasal Drops" already matched Drops above, so only other nasal forms land here.
        c("spray", "nasal") -> "Spray"
        c("powder", "pfs") -> "Powder"
        c("solution", "soln") -> "Solution"
        else -> null
    }
}
