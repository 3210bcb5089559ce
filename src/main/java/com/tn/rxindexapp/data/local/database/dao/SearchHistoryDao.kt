/*
 * Declares the search history queries that SearchHistoryDao_Impl carries out: a newest-first flow
 * capped at a limit, inserts that replace on conflict, and deletes by medicine, by age or in full.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tn.rxindexapp.data.local.database.entity.SearchHistoryEntity
import kotlinx.coroutines.flow.Flow

/**
 * Recent searches and visited medicines, newest first.
 */
@Dao
interface SearchHistoryDao {

    @Query("SELECT * FROM search_history ORDER BY timestamp DESC LIMIT :limit")
    fun getRecentSearches(limit: Int): Flow<List<SearchHistoryEntity>>

    /**
     * REPLACE overwrites the stored row that clashes on a unique key; the implementation turns id
     * 0 into a new id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: SearchHistoryEntity)

    @Query("DELETE FROM search_history WHERE medicine_id = :medicineId")
    suspend fun deleteByMedicineId(medicineId: String)

    /** Keeps the [maxCount] newest rows and deletes the rest. */
    @Query("DELETE FROM search_history WHERE id NOT IN (SELECT id FROM search_history ORDER BY timestamp DESC LIMIT :maxCount)")
    suspend fun deleteOldestIfExceeds(maxCount: Int)

    @Query("DELETE FROM search_history")
    suspend fun clearAll()
}
