/*
 * Room row for the indications table, keyed by id, with slug, name, status and row_version.
 */
package com.tn.rxindexapp.data.local.database.entity.catalogue

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "indications")
data class IndicationEntity(
    @PrimaryKey val id: String,
    val slug: String,
    val name: String,
    val status: String,
    val row_version: Long,
)
