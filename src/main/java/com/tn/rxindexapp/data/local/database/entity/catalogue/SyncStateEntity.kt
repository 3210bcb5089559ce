package com.tn.rxindexapp.data.local.database.entity.catalogue

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Sync state row holding a sync cursor and the signed-in user's access tier.
 *
 *  - [db_version] → last synced database version.
 *  - [cursor]     → pagination cursor, or `null` when none is stored.
 *  - [tier]       → access tier, one of [TIER_BASIC], [TIER_IDENTIFIED] or [TIER_FULL].
 *  - [profile_complete] → whether the user's profile is complete, or `null` when unknown.
 */
@Entity(tableName = "sync_state")
data class SyncStateEntity(
    @PrimaryKey val id: Int = SINGLETON_ID,
    val db_version: Long = 0L,
    val cursor: String? = null,
    val tier: String? = null,
    val profile_complete: Boolean? = null
) {
    companion object {
        /**
         * Default for [id], so a row built without an explicit id is this one; the three row ids
         * must stay distinct.
         */
        const val SINGLETON_ID = 1
        /** Row id for the prescription-sync state. */
        const val PRESCRIPTION_ID = 2
        /** Row id for the queue state. */
        const val QUEUE_ID = 3

        /**
         * Kept in [tier] as plain strings, so changing a value stops it matching rows already
         * stored.
         */
        const val TIER_BASIC = "basic"
        const val TIER_IDENTIFIED = "identified"
        const val TIER_FULL = "full"
    }
}
