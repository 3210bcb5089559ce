package com.tn.rxindexapp.data.local.database.entity.catalogue

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity for the `brands_search` table.
 *
 * Denormalised search projection for brands.
 */
@Entity(tableName = "brands_search")
data class BrandSearchEntity(
    @PrimaryKey
    @ColumnInfo(name = "brand_id")
    val brand_id: String,

    val name: String,
    val generic: String,
    val manufacturer: String
)
