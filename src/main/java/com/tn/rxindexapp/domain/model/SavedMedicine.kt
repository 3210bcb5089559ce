/*
 * Stores a saved medicine's id, names, strength and save time; manufacturer may be null.
 */
package com.tn.rxindexapp.domain.model

data class SavedMedicine(
    val medicineId: String,
    val brandName: String,
    val genericName: String,
    val strength: String,
    val manufacturer: String?,
    val savedAt: Long,
)
