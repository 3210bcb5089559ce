/*
 * Stores prescriptions locally and tracks what must be synced with a server. Reads list rows
 * newest first by updated_at, and the flows split committed rows (local_only = 0) from drafts
 * (local_only = 1). For pushing, dirty rows that are not deleted are uploads, deleted rows are
 * pending deletions, and markUploaded records the server's row_version and clears dirty. For
 * pulling, applyServerPage writes a page of rows, removes tombstoned ids and advances the cursor
 * kept in sync_state.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.tn.rxindexapp.data.local.database.entity.PrescriptionEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.SyncStateEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PrescriptionDao {

    // ---- Reads ----
    @Query("SELECT * FROM prescriptions WHERE id = :id")
    suspend fun getById(id: String): PrescriptionEntity?

    @Query("SELECT * FROM prescriptions ORDER BY updated_at DESC")
    suspend fun getAll(): List<PrescriptionEntity>

    /**
     * Includes drafts and rows flagged deleted, and emits a new list each time the prescriptions
     * table changes.
     */
    @Query("SELECT * FROM prescriptions ORDER BY updated_at DESC")
    fun observeAll(): Flow<List<PrescriptionEntity>>

    // ---- Local history: committed rows only ----
    @Query("SELECT * FROM prescriptions WHERE local_only = 0 ORDER BY updated_at DESC")
    fun observeExcludingDrafts(): Flow<List<PrescriptionEntity>>

    // ---- Draft history: drafts only ----
    @Query("SELECT * FROM prescriptions WHERE local_only = 1 ORDER BY updated_at DESC")
    fun observeDrafts(): Flow<List<PrescriptionEntity>>

    // ---- Counts committed rows only (drafts don't count) ----
    @Query("SELECT COUNT(*) FROM prescriptions WHERE deleted = 0 AND local_only = 0")
    suspend fun countExcludingDrafts(): Int

    // ---- Hard-delete by id ----
    @Query("DELETE FROM prescriptions WHERE id = :id")
    suspend fun deleteById(id: String)

    // ---- Draft-only hard-delete by id — never touches a committed row. ----
    @Query("DELETE FROM prescriptions WHERE id = :id AND local_only = 1")
    suspend fun deleteDraftById(id: String)

    /**
     * applyServerPage only calls this with a non-empty list.
     */
    @Query("DELETE FROM prescriptions WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    // ---- Sync push ----
    @Query("SELECT row_version FROM prescriptions WHERE id = :id")
    suspend fun rowVersionOf(id: String): Long?

    @Query("SELECT * FROM prescriptions WHERE dirty = 1 AND deleted = 0")
    suspend fun getPendingUploads(): List<PrescriptionEntity>

    /**
     * Deleted rows are left out of getPendingUploads, so a row flagged deleted is pushed only as a
     * deletion, never as an upload.
     */
    @Query("SELECT id FROM prescriptions WHERE deleted = 1")
    suspend fun getPendingDeletionIds(): List<String>

    /**
     * Unlike getPendingUploads, this list also includes rows flagged deleted, because markDeleted
     * sets dirty too.
     */
    @Query("SELECT id FROM prescriptions WHERE dirty = 1")
    suspend fun getDirtyIds(): List<String>

    /**
     * Overwrites row_version with no comparison to the stored value.
     */
    @Query("UPDATE prescriptions SET row_version = :rowVersion, dirty = 0 WHERE id = :id")
    suspend fun markUploaded(id: String, rowVersion: Long)

    // Replaces the stored payload without disturbing row_version/dirty.
    @Query("UPDATE prescriptions SET payload = :payload WHERE id = :id")
    suspend fun stampPayload(id: String, payload: String)

    /**
     * Keeps the row as a tombstone, and countExcludingDrafts stops counting it.
     */
    @Query("UPDATE prescriptions SET deleted = 1, dirty = 1 WHERE id = :id")
    suspend fun markDeleted(id: String)

    /**
     * Clears only prescriptions and leaves the pull cursor in sync_state as it is.
     */
    @Query("DELETE FROM prescriptions")
    suspend fun deleteAll()

    // ---- Pull state ----
    @Query("SELECT db_version FROM sync_state WHERE id = 2")
    suspend fun getCursor(): Long?

    @Upsert
    suspend fun upsertSyncState(state: SyncStateEntity)

    // The pull cursor is kept in the db_version column of sync_state row 2.
    suspend fun setCursor(version: Long) =
        upsertSyncState(SyncStateEntity(id = SyncStateEntity.PRESCRIPTION_ID, db_version = version))

    // Applies one server page (upserts + tombstones) and advances the cursor in
    // a single transaction.
    @Transaction
    suspend fun applyServerPage(upserts: List<PrescriptionEntity>, tombstoneIds: List<String>, newCursor: Long) {
        // Upserts run before tombstones, so an id in both lists ends up deleted.
        if (upserts.isNotEmpty()) upsertAll(upserts)
        if (tombstoneIds.isNotEmpty()) deleteByIds(tombstoneIds)
        // The cursor is written last and in the same transaction, so if either write fails it is
        // not advanced and the same page can be applied again.
        setCursor(newCursor)
    }

    @Upsert
    suspend fun upsert(prescription: PrescriptionEntity)

    @Upsert
    suspend fun upsertAll(prescriptions: List<PrescriptionEntity>)
}
