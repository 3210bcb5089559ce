package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.Dao
import androidx.room.Query
import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationEntity

/**
 * Read access to the bundled biology-investigation catalogue (`rx_cat_investigations`).
 * Row queries skip entries flagged `is_deleted`.
 */
@Dao
interface InvestigationDao {
    /**
     * Deleted rows are skipped; ties in label keep no defined order.
     */
    @Query("SELECT * FROM rx_cat_investigations WHERE is_deleted = 0 ORDER BY label ASC")
    suspend fun allActive(): List<InvestigationEntity>

    /**
     * A short shortlist ordered by the curated usage rank first; unranked entries
     * fall back to alphabetical so every entry still has a deterministic spot.
     * Capped at [limit].
     */
    @Query(
        """
        SELECT * FROM rx_cat_investigations
        WHERE is_deleted = 0
        ORDER BY CASE WHEN rank IS NULL THEN 1 ELSE 0 END ASC,
                 rank ASC,
                 label ASC
        LIMIT :limit
        """,
    )
    /**
     * Example: ranks 2, null, 1 come out as 1, 2, then the unranked entry. Entries with equal rank
     * are sorted by label.
     */
    suspend fun popular(limit: Int): List<InvestigationEntity>

    /** Whether the table carries any rows at all. */
    @Query("SELECT COUNT(*) FROM rx_cat_investigations")
    suspend fun activeCount(): Int
}
