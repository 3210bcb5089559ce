/*
 * Room queries over medicine_suggestions that treat rows with synced = 0 as pending: rows can be
 * inserted, read oldest first or observed, marked synced by id, looked up by term, or cleared.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.tn.rxindexapp.data.local.database.entity.MedicineSuggestionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MedicineSuggestionDao {

    /**
     * Returns the new row's rowid.
     */
    @Insert
    suspend fun insert(entity: MedicineSuggestionEntity): Long

    @Query("SELECT * FROM medicine_suggestions WHERE synced = 0 ORDER BY created_at ASC")
    suspend fun getPending(): List<MedicineSuggestionEntity>

    @Query("SELECT * FROM medicine_suggestions WHERE synced = 0")
    fun observePending(): Flow<List<MedicineSuggestionEntity>>

    /**
     * Synced rows stay in the table, and deletePending removes only unsynced ones, so synced rows
     * are never deleted here.
     */
    @Query("UPDATE medicine_suggestions SET synced = 1 WHERE id IN (:ids)")
    suspend fun markSynced(ids: List<Long>)

    @Query("DELETE FROM medicine_suggestions WHERE synced = 0")
    suspend fun deletePending()

    @Query("SELECT * FROM medicine_suggestions WHERE term = :term AND synced = 0 LIMIT 1")
    suspend fun findPendingByTerm(term: String): MedicineSuggestionEntity?
}
