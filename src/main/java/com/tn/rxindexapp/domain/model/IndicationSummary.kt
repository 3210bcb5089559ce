package com.tn.rxindexapp.domain.model

/**
 * An indication with the count of generics tied to it.
 */
data class IndicationSummary(
    val id: String,
    val name: String,
    val slug: String,
    val genericCount: Int,
) {
    /** First-letter group; names not starting with a letter fall under "#". */
    val letter: String
        get() = name.trim().firstOrNull()?.uppercaseChar()?.takeIf { it.isLetter() }?.toString() ?: "#"
}
