/*
 * Declares the Room queries for the clinical_templates table: a live newest-first list, one-shot
 * reads, lookup and removal by id or built-in key, an upsert, and a usage counter.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.tn.rxindexapp.data.local.database.entity.ClinicalTemplateEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ClinicalTemplateDao {

    @Query("SELECT * FROM clinical_templates ORDER BY updated_at DESC")
    fun observeAll(): Flow<List<ClinicalTemplateEntity>>

    @Query("SELECT * FROM clinical_templates ORDER BY updated_at DESC")
    suspend fun getAll(): List<ClinicalTemplateEntity>

    /**
     * Rows whose built_in_key is NULL never match this equality, so they cannot be found or
     * deleted by key.
     */
    @Query("SELECT * FROM clinical_templates WHERE built_in_key = :key LIMIT 1")
    suspend fun findByBuiltInKey(key: String): ClinicalTemplateEntity?

    @Upsert
    suspend fun upsert(template: ClinicalTemplateEntity)

    @Query("DELETE FROM clinical_templates WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM clinical_templates WHERE built_in_key = :key")
    suspend fun deleteByBuiltInKey(key: String)

    /**
     * Adds one to uses in place without reading the row first; an unknown id changes nothing.
     */
    @Query("UPDATE clinical_templates SET uses = uses + 1 WHERE id = :id")
    suspend fun bumpUses(id: String)

    @Query("DELETE FROM clinical_templates")
    suspend fun deleteAll()
}
