package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericDetailsCacheEntity

/**
 * Cache of the generic detail JSON, keyed by generic id and stamped with the
 * generic's row version and the fetch time.
 */
@Dao
interface GenericDetailsCacheDao {
    @Upsert
    suspend fun put(row: GenericDetailsCacheEntity)

    /**
     * Null on a miss. Nothing here compares generic_row_version or fetched_at, so deciding
     * staleness is up to the caller.
     */
    @Query("SELECT * FROM generic_details_cache WHERE generic_id = :genericId")
    suspend fun get(genericId: String): GenericDetailsCacheEntity?
}
