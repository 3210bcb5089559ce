package com.tn.rxindexapp.data.local.database.entity.catalogue

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity for the `generic_details_cache` table.
 *
 * Caches a generic's details response as JSON alongside the
 * generic row_version at time of caching.
 */
@Entity(tableName = "generic_details_cache")
data class GenericDetailsCacheEntity(
    /** Primary key — the generic UUID this detail response covers. */
    @PrimaryKey
    val generic_id: String,

    /** row_version of the generic at the time this detail was cached. */
    val generic_row_version: Long,

    /** Details response serialised as JSON. */
    val json: String,

    /** Time when this cache row was written. */
    val fetched_at: Long
)
