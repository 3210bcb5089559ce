/*
 * Room table row recording a reserved serial, keyed by the serial itself.
 */
package com.tn.rxindexapp.data.local.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The expiresAt field is optional and defaults to null.
 */
@Entity(tableName = "reserved_serials")
data class ReservedSerialEntity(
    @PrimaryKey val serial: String,
    val reservedAt: Long,
    val expiresAt: Long? = null
)
