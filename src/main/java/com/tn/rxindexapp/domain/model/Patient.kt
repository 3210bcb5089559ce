package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

/**
 * Patient demographics.
 * All fields have defaults.
 */
@Serializable
data class Patient(
    val fullName: String = "",
    val age: Int? = null,
    val gender: Gender = Gender.MALE,
    val weightKg: String? = null,
    val ageUnit: AgeUnit = AgeUnit.YEARS,
    val allergies: String? = null
) {
    /**
     * Returns true when the name is not blank and the age is set and within range.
     */
    fun isComplete(): Boolean = fullName.isNotBlank() && age != null && age >= AGE_MIN && age <= AGE_MAX

    /**
     * Validate fields that have strict constraints.
     * Returns a map of field -> error message, empty when valid.
     */
    fun validate(): Map<String, String> {
        val errors = mutableMapOf<String, String>()
        // A null age passes here although isComplete rejects it; bounds are inclusive, so 150
        // passes and 151 fails.
        if (age != null && (age < AGE_MIN || age > AGE_MAX)) {
            errors["age"] = "Age must be between $AGE_MIN and $AGE_MAX"
        }
        return errors
    }

    companion object {
        const val AGE_MIN = 0
        const val AGE_MAX = 150
    }
}

/**
 * There is no else branch, so a new Gender constant won't compile until it is labelled here.
 */
fun Gender.label(): String? = when (this) {
    Gender.MALE -> "Male"
    Gender.FEMALE -> "Female"
    Gender.OTHER -> "Other"
    // An unspecified gender has no label, so callers get null.
    Gender.NOT_SPECIFIED -> null
}
