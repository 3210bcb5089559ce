package com.tn.rxindexapp.data.local.database.entity.catalogue

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity for the `brands` table.
 *
 * Dose metadata columns (dosage_form, strength, pack_size, price) are nullable.
 */
@Entity(tableName = "brands")
data class BrandEntity(
    @PrimaryKey
    val id: String,

    val slug: String,
    val name: String,

    /** Nullable. */
    @ColumnInfo(name = "dosage_form")
    val dosage_form: String?,

    /** Nullable. */
    @ColumnInfo(name = "strength")
    val strength: String?,

    /** Nullable. */
    @ColumnInfo(name = "pack_size")
    val pack_size: String?,

    /** Nullable. */
    @ColumnInfo(name = "price")
    val price: String?,

    val popularity: Int,

    @ColumnInfo(name = "generic_uuid")
    val generic_uuid: String,

    /** Nullable — brand may not have a manufacturer. */
    @ColumnInfo(name = "manufacturer_uuid")
    val manufacturer_uuid: String?,

    val status: String,

    @ColumnInfo(name = "row_version")
    val row_version: Long
)
