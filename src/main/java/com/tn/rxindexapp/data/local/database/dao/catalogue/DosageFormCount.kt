package com.tn.rxindexapp.data.local.database.dao.catalogue

/** Number of brands per dosage form. */
data class DosageFormCount(
    val dosageForm: String,
    val brandCount: Int,
)
