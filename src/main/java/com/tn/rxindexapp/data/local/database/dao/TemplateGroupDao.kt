/*
 * Declares Room queries for template groups: a Flow that re-emits the sorted list, lookup and
 * delete by id or built-in key, a replacing insert, an in-place uses counter and a full wipe.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tn.rxindexapp.data.local.database.entity.TemplateGroupEntity

import kotlinx.coroutines.flow.Flow

/** Local store of template groups. */
@Dao
interface TemplateGroupDao {

    @Query("SELECT * FROM template_groups ORDER BY sort_order ASC, name ASC")
    fun observeAll(): Flow<List<TemplateGroupEntity>>

    /**
     * Returns null when no group has the key.
     */
    @Query("SELECT * FROM template_groups WHERE built_in_key = :key LIMIT 1")
    suspend fun findByBuiltInKey(key: String): TemplateGroupEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(group: TemplateGroupEntity)

    @Query("DELETE FROM template_groups WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM template_groups WHERE built_in_key = :key")
    suspend fun deleteByBuiltInKey(key: String)

    /**
     * The increment happens inside SQL, so no read-modify-write is needed; an unknown id changes
     * no rows.
     */
    @Query("UPDATE template_groups SET uses_count = uses_count + 1 WHERE id = :id")
    suspend fun bumpUses(id: String)

    /** Delete every template group. */
    @Query("DELETE FROM template_groups")
    suspend fun deleteAll()
}
