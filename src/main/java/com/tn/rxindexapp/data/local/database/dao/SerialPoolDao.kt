package com.tn.rxindexapp.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.tn.rxindexapp.data.local.database.entity.ReservedSerialEntity

/**
 * Pool of reserved serials.
 * `take()` runs in a transaction: the oldest *non-expired* serial is removed from
 * the pool and returned. `take()` skips expired rows; `purgeExpired` deletes them.
 */
@Dao
interface SerialPoolDao {

    /**
     * A row that conflicts with an existing one is skipped, so an already pooled serial keeps its
     * original reserved_at and expires_at.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(serials: List<ReservedSerialEntity>)

    @Transaction
    suspend fun take(): String? {
        val now = System.currentTimeMillis()
        // oldest() and delete() share one transaction, so two concurrent take() calls cannot hand
        // out the same serial. Returns null when the pool is empty or every row has expired.
        val serial = oldest(now) ?: return null
        delete(serial)
        return serial
    }

    /**
     * serial ASC breaks ties between equal reserved_at values, so the pick is deterministic.
     */
    @Query(
        "SELECT serial FROM reserved_serials " +
            "WHERE expires_at IS NULL OR expires_at > :now " +
            "ORDER BY reserved_at ASC, serial ASC LIMIT 1"
    )
    suspend fun oldest(now: Long): String?

    @Query("SELECT COUNT(*) FROM reserved_serials WHERE expires_at IS NULL OR expires_at > :now")
    suspend fun count(now: Long): Int

    @Query("DELETE FROM reserved_serials WHERE serial = :serial")
    suspend fun delete(serial: String)

    /**
     * Delete expired reservations: rows whose expires_at is at or before `now`,
     * and rows without expires_at that were reserved before `undatedBefore`.
     */
    @Query(
        "DELETE FROM reserved_serials " +
            "WHERE (expires_at IS NOT NULL AND expires_at <= :now) " +
            "OR (expires_at IS NULL AND reserved_at < :undatedBefore)"
    )
    /**
     * Undated rows never expire for take() or count(), so this age cutoff is the only thing that
     * removes them.
     */
    suspend fun purgeExpired(now: Long, undatedBefore: Long)

    /** Drop every pooled serial. */
    @Query("DELETE FROM reserved_serials")
    suspend fun purgeAll()
}
