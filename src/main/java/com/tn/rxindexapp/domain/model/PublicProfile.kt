package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

/**
 * Public-facing professional profile card.
 *
 * Every field has a default, so empty fields simply mean "not set yet".
 */
@Serializable
data class PublicProfile(
    val photoUrl: String = "",
    val specialtyKey: String = "",
    val specialtyOther: String = "",   // free-text specialty, preferred over the label when set
    val specialtyLabel: String = "",
    val specialtyPending: Boolean = false,
    val specialtyText: String = "",
    val city: String = "",
    val phone: String = "",
    val phonePublic: Boolean = false,
    val bio: String = "",
    val expertise: List<String> = emptyList(),
    val experienceYears: Int = 0,
) {
    /** Specialty to show: empty without a key, else the free text, else the label, else the key. */
    val specialtyDisplay: String
        get() = when {
            // A blank key hides the specialty entirely, even when free text or a label is set.
            specialtyKey.isBlank() -> ""
            specialtyOther.isNotBlank() -> specialtyOther
            // Reached only without free text, so a blank label falls back to the raw key.
            specialtyLabel.isBlank() -> specialtyKey
            else -> specialtyLabel
        }

    companion object {
        /**
         * Equals any profile built with all defaults, since every field has one.
         */
        val EMPTY = PublicProfile()

        const val MAX_BIO = 5_000
        const val MAX_SPECIALTY_OTHER = 80
        const val MAX_EXPERTISE = 40
        const val MAX_EXPERTISE_ITEM = 120
        const val MAX_EXPERIENCE_YEARS = 80
    }
}
