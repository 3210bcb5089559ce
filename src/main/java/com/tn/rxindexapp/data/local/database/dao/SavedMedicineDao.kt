/*
 * Room access to the saved_medicines table. It offers a newest-first observable list, one-shot and
 * observable existence checks by medicine_id, an insert that ignores conflicts, and deletes by id
 * or of all rows.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tn.rxindexapp.data.local.database.entity.SavedMedicineEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface SavedMedicineDao {

    @Query("SELECT * FROM saved_medicines ORDER BY saved_at DESC")
    fun observeAll(): Flow<List<SavedMedicineEntity>>

    /**
     * EXISTS yields 0 or 1, which Room maps to the Boolean result.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM saved_medicines WHERE medicine_id = :medicineId)")
    suspend fun isSaved(medicineId: String): Boolean

    @Query("SELECT EXISTS(SELECT 1 FROM saved_medicines WHERE medicine_id = :medicineId)")
    fun observeIsSaved(medicineId: String): Flow<Boolean>

    /**
     * With IGNORE, a row that breaks a table constraint is skipped without error, and the existing
     * row is kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(entity: SavedMedicineEntity)

    @Query("DELETE FROM saved_medicines WHERE medicine_id = :medicineId")
    suspend fun delete(medicineId: String)

    @Query("DELETE FROM saved_medicines")
    suspend fun clearAll()
}
