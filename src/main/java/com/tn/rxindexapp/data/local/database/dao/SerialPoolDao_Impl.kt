/*
 * Runs the serial-pool queries against a Room database: each method prepares an SQLite statement
 * on a connection from performSuspending, binds its arguments by position, steps it and closes it
 * in a finally block. Lookups pass the flags true, false, and writes pass false, true. take() runs
 * the interface's default body inside performInTransactionSuspending, so its oldest() lookup and
 * delete() share one transaction.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.ReservedSerialEntity

import kotlin.reflect.KClass

@Suppress("KotlinRedundantDiagnosticSuppress", "SENSELESS_COMPARISON")
class SerialPoolDao_Impl(__db: RoomDatabase) : SerialPoolDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfReservedSerialEntity: EntityInsertAdapter<ReservedSerialEntity>
  init {
    this.__db = __db
    // The statement uses OR IGNORE, so a row that breaks a table constraint is skipped without
    // failing the batch, and the existing row stays unchanged.
    this.__insertAdapterOfReservedSerialEntity = object : EntityInsertAdapter<ReservedSerialEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `reserved_serials` (`serial`,`reserved_at`,`expires_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReservedSerialEntity) {
        statement.bindText(1, entity.serial)
        statement.bindLong(2, entity.reservedAt)
        // A null expiresAt is stored as SQL NULL; oldest() and count() treat such a row as never
        // expiring, and only the reserved_at cutoff in purgeExpired removes it.
        val _tmpExpiresAt: Long? = entity.expiresAt
        if (_tmpExpiresAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpExpiresAt)
        }
      }
    }
  }

  public override suspend fun insertAll(serials: List<ReservedSerialEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfReservedSerialEntity.insert(_connection, serials)
  }

  /**
   * Wrapping the default body keeps the select and the delete in one transaction, so they take
   * effect together or not at all.
   */
  public override suspend fun take(): String? {
    return performInTransactionSuspending(__db) {
      super@SerialPoolDao_Impl.take()
    }
  }

  public override suspend fun oldest(now: Long): String? {
    val _sql: String =
        "SELECT serial FROM reserved_serials WHERE expires_at IS NULL OR expires_at > ? ORDER BY reserved_at ASC, serial ASC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        // The result is null both when no live row exists, for example when every row has
        // expires_at at or before now, and when the serial column is NULL.
        val _result: String?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getText(0)
          }
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun count(now: Long): Int {
    val _sql: String =
        "SELECT COUNT(*) FROM reserved_serials WHERE expires_at IS NULL OR expires_at > ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        val _result: Int
        // COUNT(*) yields one row even for an empty table, so 0 comes from the count itself; the
        // Long is narrowed to Int.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(serial: String) {
    val _sql: String = "DELETE FROM reserved_serials WHERE serial = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, serial)
        // One step runs the delete; a serial that is not in the pool deletes nothing and raises no
        // error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Example with now = 1000 and undatedBefore = 500: a row with expires_at 1000 is deleted and one
   * with 1001 is kept; an undated row reserved at 499 is deleted and one reserved at 500 is kept.
   */
  public override suspend fun purgeExpired(now: Long, undatedBefore: Long) {
    val _sql: String =
        "DELETE FROM reserved_serials WHERE (expires_at IS NOT NULL AND expires_at <= ?) OR (expires_at IS NULL AND reserved_at < ?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, undatedBefore)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun purgeAll() {
    val _sql: String = "DELETE FROM reserved_serials"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
