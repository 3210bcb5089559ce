/*
 * Room table row storing a queue entry as a payload string with its visit date.
 */
package com.tn.rxindexapp.data.local.database.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The indices on visitDate and chamberId speed lookups by either column, and chamberId may be
 * null.
 */
@Entity(
    tableName = "queue_entries",
    indices = [Index("visitDate"), Index("chamberId")]
)
data class QueueEntryEntity(
    @PrimaryKey val id: String,
    val payload: String,
    val visitDate: String,
    val chamberId: String? = null,
    val rowVersion: Long = 0L
)
