/*
 * Room table row for a saved medicine, keyed by medicineId, with its names, strength and save
 * time.
 */
package com.tn.rxindexapp.data.local.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only the manufacturer field may be null.
 */
@Entity(tableName = "saved_medicines")
data class SavedMedicineEntity(
    @PrimaryKey
    val medicineId: String,
    val brandName: String,
    val genericName: String,
    val strength: String,
    val manufacturer: String?,
    val savedAt: Long
)
