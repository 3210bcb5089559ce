package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.catalogue.BrandWithNames
import com.tn.rxindexapp.data.local.database.entity.SavedMedicineEntity
import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.domain.model.SavedMedicine

/** Minimum query length for FTS. */
private const val FTS_MIN_QUERY = 3

/** True for characters kept inside an FTS5 token; everything else becomes a separator. */
private fun isSearchable(ch: Char): Boolean =
    ch.isLetterOrDigit() || (ch.code > 127 && !ch.isWhitespace())

/**
 * Builds an FTS5 `MATCH` expression from free-text [raw], turning every token into a prefix
 * term so partial words hit (`"parac"` → `parac*`, `"paracetamol 500"` →
 * `paracetamol* 500*`).
 *
 * Tokens are split on anything that is not a letter, digit, or non-ASCII character, then
 * lowercased. Returns null when the query carries no searchable token (e.g. only symbols),
 * so callers can bail.
 */
fun ftsMatchQuery(raw: String): String? {
    // Consecutive separators close a token only once, so "a--b" gives two tokens and never an
    // empty one.
    val tokens = mutableListOf<String>()
    val current = StringBuilder()
    for (ch in raw) {
        // Non-ASCII symbols such as "½" stay inside a token rather than splitting it.
        if (isSearchable(ch)) {
            current.append(ch)
        } else if (current.isNotEmpty()) {
            tokens.add(current.toString())
            current.clear()
        }
    }
    // Flush the trailing token; without this the last word, or a one-word query, would be dropped.
    if (current.isNotEmpty()) tokens.add(current.toString())
    if (tokens.isEmpty()) return null
    // Example: "Napa Extra!" → "napa* extra*".
    return tokens.joinToString(" ") { it.lowercase() + "*" }
}

/** Joins preferred IDs into the `,a,b,` CSV shape. */
fun preferredCsv(ids: List<String>): String =
    if (ids.isEmpty()) "" else ids.joinToString(",", prefix = ",", postfix = ",")

/** DB multi-field hit → domain [Medicine]. */
private fun BrandWithNames.toDomain(): Medicine = Medicine(
    id = id,
    name = name,
    genericName = generic_name,
    manufacturer = manufacturer_name,
    manufacturerId = manufacturer_uuid,
    dosageForm = dosage_form,
    strength = strength,
    price = price,
)

/** Persisted saved-medicine row → domain [SavedMedicine]. */
private fun SavedMedicineEntity.toDomain(): SavedMedicine = SavedMedicine(
    medicineId = medicineId,
    brandName = brandName,
    genericName = genericName,
    strength = strength,
    manufacturer = manufacturer,
    savedAt = savedAt,
)
