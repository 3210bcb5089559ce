/*
 * Room row for the investigation_categories table, keyed by id, with slug, name, an integer
 * sort_order, status and row_version.
 */
package com.tn.rxindexapp.data.local.database.entity.catalogue

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "investigation_categories")
data class InvestigationCategoryEntity(
    @PrimaryKey val id: String,
    val slug: String,
    val name: String,
    val sort_order: Int,
    val status: String,
    val row_version: Long,
)
