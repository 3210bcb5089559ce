/*
 * Display data for one saved medicine; manufacturer may be null and isSaved defaults to true.
 */
package com.tn.rxindexapp.presentation.screens.saved.model

data class SavedMedicineUi(
    val medicineId: String,
    val brandName: String,
    val genericName: String,
    val strength: String,
    val manufacturer: String?,
    val type: MedicineType,
    val pricePerUnit: String,
    val isSaved: Boolean = true
)
