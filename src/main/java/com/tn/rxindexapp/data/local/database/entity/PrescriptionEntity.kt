/*
 * Room table row storing a prescription as a payload string under a string id.
 */
package com.tn.rxindexapp.data.local.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * New rows default to dirty, not deleted and not local-only.
 */
@Entity(tableName = "prescriptions")
data class PrescriptionEntity(
    @PrimaryKey val id: String,
    val updatedAt: Long,
    val payload: String,
    val rowVersion: Long = 0L,
    val dirty: Boolean = true,
    val deleted: Boolean = false,
    val localOnly: Boolean = false
)
