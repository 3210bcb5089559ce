/*
 * Backs QueueDao with SQL on the queue_entries table and on the sync_state row with id 3. Entries
 * are fetched by visit date and chamber, written in batches through upsert, and removed one at a
 * time or all at once. Each write runs in its own transaction, while applyServerPage wraps the
 * interface's body so that a whole server page commits as one unit.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.tn.rxindexapp.data.local.database.entity.QueueEntryEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.SyncStateEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class QueueDao_Impl(
  __db: RoomDatabase,
) : QueueDao {
  private val __db: RoomDatabase

  /**
   * Upsert inserts first and updates on a uniqueness conflict, so a batch can contain entries that
   * are already stored.
   */
  private val __upsertAdapterOfQueueEntryEntity: EntityUpsertAdapter<QueueEntryEntity>

  private val __upsertAdapterOfSyncStateEntity: EntityUpsertAdapter<SyncStateEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfQueueEntryEntity = EntityUpsertAdapter<QueueEntryEntity>(QueueEntryInsertAdapter(), QueueEntryUpdateAdapter())
    this.__upsertAdapterOfSyncStateEntity = EntityUpsertAdapter<SyncStateEntity>(SyncStateInsertAdapter(), SyncStateUpdateAdapter())
  }

  /**
   * The list shares one transaction, so a failing entry also undoes the entries written before it.
   */
  public override suspend fun upsertAll(entries: List<QueueEntryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfQueueEntryEntity.upsert(_connection, entries)
  }

  public override suspend fun upsertSyncState(state: SyncStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSyncStateEntity.upsert(_connection, state)
  }

  public override suspend fun applyServerPage(upserts: List<QueueEntryEntity>, newCursor: Long) {
    // The interface's body runs inside one transaction.
    return performInTransactionSuspending(__db) {
      // A throw inside the body rolls back every write it made, so a partly applied page is not
      // committed.
      super@QueueDao_Impl.applyServerPage(upserts, newCursor)
    }
  }

  /**
   * There is no ORDER BY, so rows come back in whatever order SQLite yields and a caller that
   * needs an order has to sort. Example: forDay(d, null) returns only the entries of d stored
   * without a chamber, not all entries of d.
   */
  public override suspend fun forDay(visitDate: String?, chamberId: String?): List<QueueEntryEntity> {
    val _sql: String = "SELECT * FROM queue_entries WHERE visit_date = ? AND chamber_id IS ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A null visitDate binds NULL, which equals nothing, so it matches no row; chamber_id is
        // compared with IS, so a null chamberId matches the rows stored without a chamber.
        if (visitDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, visitDate)
        }
        _argIndex = 2
        if (chamberId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, chamberId)
        }
        // Indexes are resolved once by name before the loop, so the column order of queue_entries
        // does not matter; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfVisitDate: Int = getColumnIndexOrThrow(_stmt, "visit_date")
        val _columnIndexOfChamberId: Int = getColumnIndexOrThrow(_stmt, "chamber_id")
        val _columnIndexOfRowVersion: Int = getColumnIndexOrThrow(_stmt, "row_version")
        val _result: MutableList<QueueEntryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: QueueEntryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPayload: String
          _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          val _tmpVisitDate: String
          _tmpVisitDate = _stmt.getText(_columnIndexOfVisitDate)
          val _tmpChamberId: String?
          if (_stmt.isNull(_columnIndexOfChamberId)) {
            _tmpChamberId = null
          } else {
            _tmpChamberId = _stmt.getText(_columnIndexOfChamberId)
          }
          val _tmpRowVersion: Long
          _tmpRowVersion = _stmt.getLong(_columnIndexOfRowVersion)
          _item = QueueEntryEntity(_tmpId,_tmpPayload,_tmpVisitDate,_tmpChamberId,_tmpRowVersion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun syncState(): SyncStateEntity? {
    // Reads the sync_state row with id 3, which is separate from row 1 (CatalogueSyncDao) and row
    // 2 (PrescriptionDao); no row gives null.
    val _sql: String = "SELECT * FROM sync_state WHERE id = 3"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDbVersion: Int = getColumnIndexOrThrow(_stmt, "db_version")
        val _columnIndexOfCursor: Int = getColumnIndexOrThrow(_stmt, "cursor")
        val _columnIndexOfTier: Int = getColumnIndexOrThrow(_stmt, "tier")
        val _columnIndexOfProfileComplete: Int = getColumnIndexOrThrow(_stmt, "profile_complete")
        val _result: SyncStateEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // The id is stored as an integer and narrowed to Int.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDb_version: Long
          _tmpDb_version = _stmt.getLong(_columnIndexOfDbVersion)
          val _tmpCursor: String?
          if (_stmt.isNull(_columnIndexOfCursor)) {
            _tmpCursor = null
          } else {
            _tmpCursor = _stmt.getText(_columnIndexOfCursor)
          }
          val _tmpTier: String?
          if (_stmt.isNull(_columnIndexOfTier)) {
            _tmpTier = null
          } else {
            _tmpTier = _stmt.getText(_columnIndexOfTier)
          }
          val _tmpProfile_complete: Boolean?
          if (_stmt.isNull(_columnIndexOfProfileComplete)) {
            _tmpProfile_complete = null
          } else {
            // profile_complete holds 1, 0 or NULL: a nonzero value reads as true and NULL stays
            // null.
            _tmpProfile_complete = _stmt.getLong(_columnIndexOfProfileComplete).toInt() != 0
          }
          _result = SyncStateEntity(_tmpId,_tmpDb_version,_tmpCursor,_tmpTier,_tmpProfile_complete)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String) {
    val _sql: String = "DELETE FROM queue_entries WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // An id with no row deletes nothing and raises no error.
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties queue_entries but leaves the sync_state row with id 3 as it was.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM queue_entries"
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
    /**
     * No type converter is needed, because every column is plain text or integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
