/*
 * Holds one drug record; only id and generic are non-nullable.
 */
package com.tn.rxindexapp.domain.model

data class Drug(
    val id: Long,
    val generic: String,
    val dosage: String?,
    val strength: String?,
    val gdar: String?,
    val refOfDcc: String?
)
