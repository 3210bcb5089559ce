package com.tn.rxindexapp.domain.model

/**
 * Pregnancy safety information for medications
 * 
 * @property category Safety category
 * @property description Detailed safety description
 */
data class PregnancySafety(
    val category: String,
    val description: String
) {
    /**
     * Runs on every construction, so a blank or whitespace-only field throws
     * IllegalArgumentException immediately.
     */
    init {
        require(category.isNotBlank()) { "Pregnancy safety category cannot be blank" }
        require(description.isNotBlank()) { "Pregnancy safety description cannot be blank" }
    }
}
