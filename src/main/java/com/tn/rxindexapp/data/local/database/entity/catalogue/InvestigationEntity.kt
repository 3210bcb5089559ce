/*
 * Room row for the investigations table, keyed by id. aliases and specialty_tags are each one
 * String column, and only short_name, specimen and canonical_uuid may be null.
 */
package com.tn.rxindexapp.data.local.database.entity.catalogue

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "investigations")
data class InvestigationEntity(
    @PrimaryKey val id: String,
    val slug: String,
    val name: String,
    val short_name: String?,
    val aliases: String,
    val category_uuid: String,
    val specimen: String?,
    val specialty_tags: String,
    val popularity: Int,
    val canonical_uuid: String?,
    val status: String,
    val row_version: Long,
)
