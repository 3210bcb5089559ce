/*
 * Room row for the manufacturers table, keyed by id, holding name, status and row_version.
 */
package com.tn.rxindexapp.data.local.database.entity.catalogue

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "manufacturers")
data class ManufacturerEntity(
    @PrimaryKey val id: String,
    val name: String,
    val status: String,
    val row_version: Long,
)
