/*
 * Room row pairing an indication_uuid with a generic_uuid, plus status and row_version.
 */
package com.tn.rxindexapp.data.local.database.entity.catalogue

import androidx.room.Entity

/**
 * The two-column key allows each indication_uuid and generic_uuid pair only one row.
 */
@Entity(
    tableName = "indication_generics",
    primaryKeys = ["indication_uuid", "generic_uuid"],
)
data class IndicationGenericEntity(
    val indication_uuid: String,
    val generic_uuid: String,
    val status: String,
    val row_version: Long,
)
