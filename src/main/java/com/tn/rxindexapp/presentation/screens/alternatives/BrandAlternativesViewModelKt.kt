/*
 * Turns medicines into brand rows and splits a generic name into its ingredient and a trailing
 * strength using one regex.
 */
package com.tn.rxindexapp.presentation.screens.alternatives

import com.tn.rxindexapp.domain.model.Medicine

// Trailing strength such as "500 mg" or "5 mg/ml" at the end of a generic name
private val STRENGTH_REGEX = Regex(
    pattern = """\s+(\d[\d.,/+\-]*\s*(?:mg|mcg|µg|g|ml|iu|%)[\w/\s]*)$""",
    option = RegexOption.IGNORE_CASE,
)

/**
 * Falls back to a fixed manufacturer label; strength is empty when genericName is null or has no
 * trailing strength.
 */
internal fun Medicine.toBrandAlternative(): BrandAlternative = BrandAlternative(
    drugId = id,
    brandName = name,
    manufacturer = manufacturer ?: "Unknown manufacturer",
    strength = genericName?.let(::splitGenericAndStrength)?.second.orEmpty(),
    form = form,
)

internal fun splitGenericAndStrength(raw: String): Pair<String, String> {
    val normalized = raw.trim()
    if (normalized.isEmpty()) return "" to ""
    // Needs whitespace, then a digit-led amount with a unit, running to the end; "Amoxicillin
    // 250mg" gives ("Amoxicillin", "250mg"), while a name without a match is returned whole with
    // an empty strength.
    val strengthMatch = STRENGTH_REGEX.find(normalized)
    return if (strengthMatch != null) {
        val start = strengthMatch.range.first
        val ingredient = normalized.take(start).trim()
        val strength = strengthMatch.value.trim()
        ingredient to strength
    } else {
        normalized to ""
    }
}
