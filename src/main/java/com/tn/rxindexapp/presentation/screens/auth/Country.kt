package com.tn.rxindexapp.presentation.screens.auth

/**
 * A dialling country for the phone field.
 */
data class Country(
    val iso: String,
    val name: String,
    /** International dial prefix, e.g. `+880`. */
    val dialCode: String,
    /** Example national number for the field's placeholder. */
    val example: String,
) {
    /** Flag emoji made from the two-letter [iso] code (regional indicator symbols). */
    val flag: String
        get() = iso.uppercase().map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
}
