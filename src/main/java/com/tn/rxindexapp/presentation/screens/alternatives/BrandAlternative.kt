/*
 * Holds one brand-name alternative of a drug; form is optional.
 */
package com.tn.rxindexapp.presentation.screens.alternatives

data class BrandAlternative(
    val drugId: String,
    val brandName: String,
    val manufacturer: String,
    val strength: String,
    val form: String? = null
)
