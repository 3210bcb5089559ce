/*
 * Room table of recent searches, where the unique index on query allows at most one row per exact
 * query text.
 */
package com.tn.rxindexapp.data.local.database.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Recent medicine searches / medicine visits, one row per [query].
 */
@Entity(
    tableName = "search_history",
    indices = [Index(value = ["query"], unique = true)],
)
/**
 * An id of 0 lets Room generate the key, and the medicine fields stay null unless given.
 */
data class SearchHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val query: String,
    val medicineId: String? = null,
    val medicineName: String? = null,
    val genericName: String? = null,
    val manufacturer: String? = null,
    val timestamp: Long,
)
