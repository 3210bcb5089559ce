package com.tn.rxindexapp.data.local.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.tn.rxindexapp.data.local.database.entity.QueueEntryEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.SyncStateEntity

@Dao
interface QueueDao {

    // ── Queue cache ──────────────────────────────────────────────────────────

    @Upsert
    suspend fun upsertAll(entries: List<QueueEntryEntity>)

    /**
     * chamber_id is compared with IS, so a null chamberId returns the rows stored without a
     * chamber.
     */
    @Query("SELECT * FROM queue_entries WHERE visit_date = :visitDate AND chamber_id IS :chamberId")
    suspend fun forDay(visitDate: String?, chamberId: String?): List<QueueEntryEntity>

    @Query("DELETE FROM queue_entries WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM queue_entries")
    suspend fun deleteAll()

    // ── Sync state ───────────────────────────────────────────────────────────

    // The queue keeps its sync state in row 3 of sync_state.
    @Query("SELECT * FROM sync_state WHERE id = 3")
    suspend fun syncState(): SyncStateEntity?

    @Upsert
    suspend fun upsertSyncState(state: SyncStateEntity)

    /** Pull cursor (server `db_version`). */
    suspend fun getCursor(): Long? = syncState()?.db_version

    suspend fun setCursor(version: Long) {
        // Only db_version and cursor are carried into the new row. Any other sync_state column
        // takes whatever the entity constructor gives it.
        upsertSyncState(SyncStateEntity(id = SyncStateEntity.QUEUE_ID, db_version = version, cursor = syncState()?.cursor))
    }

    /** Epoch-millis the queue was last fully synced; null if unset or not positive. */
    suspend fun getSyncedAt(): Long? =
        syncState()?.cursor?.toLongOrNull()?.takeIf { it > 0L }

    /** Marks a full sync at [millis], preserving the pull cursor. */
    suspend fun setSyncedAt(millis: Long) {
        // With no row yet, db_version starts at 0. The time is stored as decimal text in cursor,
        // for example "1700000000000", and getSyncedAt parses it back.
        upsertSyncState(SyncStateEntity(id = SyncStateEntity.QUEUE_ID, db_version = syncState()?.db_version ?: 0L, cursor = millis.toString()))
    }

    /**
     * Applies one sync page and advances the cursor in a single transaction:
     * upserts the rows (if any), then sets the cursor.
     */
    @Transaction
    suspend fun applyServerPage(upserts: List<QueueEntryEntity>, newCursor: Long) {
        // An empty page still advances the cursor. The cursor is written after the rows, so a
        // failure rolls both back together.
        if (upserts.isNotEmpty()) upsertAll(upserts)
        setCursor(newCursor)
    }
}
