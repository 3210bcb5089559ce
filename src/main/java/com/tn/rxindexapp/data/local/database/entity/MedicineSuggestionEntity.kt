/*
 * Room table row for a medicine suggestion: a search term with optional details and drug fields, a
 * creation time and a synced flag.
 */
package com.tn.rxindexapp.data.local.database.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on requestId keeps two rows from sharing the same requestId.
 */
@Entity(
    tableName = "medicine_suggestions",
    indices = [Index("requestId", unique = true)]
)
data class MedicineSuggestionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val requestId: String = "",
    val term: String,
    val details: String?,
    val brandName: String? = null,
    val genericName: String? = null,
    val strength: String? = null,
    val dosageForm: String? = null,
    val createdAt: Long,
    val synced: Boolean = false
)
