/*
 * Backs PrescriptionDao with SQL on the prescriptions table and on one sync_state row. Reads run
 * on read-only connections, and each write runs in its own transaction through the shared helpers
 * __execute, __queryList, __queryIds and __observeList; applyServerPage instead wraps the
 * interface's own body in a single transaction. Three integer flags carry a row's sync status:
 * dirty marks a change not yet confirmed by markUploaded, deleted marks a soft delete set by
 * markDeleted, and local_only marks a draft. Every row read back as an entity goes through
 * __entityStatementConverter_PrescriptionEntity.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.tn.rxindexapp.data.local.database.entity.PrescriptionEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.SyncStateEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class PrescriptionDao_Impl(
  __db: RoomDatabase,
) : PrescriptionDao {
  private val __db: RoomDatabase

  /**
   * Upsert tries an insert and, on a uniqueness conflict, updates the stored row instead, so one
   * call serves both new and already stored prescriptions.
   */
  private val __upsertAdapterOfPrescriptionEntity: EntityUpsertAdapter<PrescriptionEntity>

  /**
   * Serves only upsertSyncState here; QueueDao_Impl and CatalogueSyncDao_Impl build the same pair
   * of sync_state adapters.
   */
  private val __upsertAdapterOfSyncStateEntity: EntityUpsertAdapter<SyncStateEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfPrescriptionEntity = EntityUpsertAdapter<PrescriptionEntity>(PrescriptionInsertAdapter(), PrescriptionUpdateAdapter())
    this.__upsertAdapterOfSyncStateEntity = EntityUpsertAdapter<SyncStateEntity>(SyncStateInsertAdapter(), SyncStateUpdateAdapter())
  }

  public override suspend fun upsert(prescription: PrescriptionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPrescriptionEntity.upsert(_connection, prescription)
  }

  /**
   * The whole list goes through one connection and one transaction, so a failing row also undoes
   * the rows written before it in the list.
   */
  public override suspend fun upsertAll(prescriptions: List<PrescriptionEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPrescriptionEntity.upsert(_connection, prescriptions)
  }

  public override suspend fun upsertSyncState(state: SyncStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSyncStateEntity.upsert(_connection, state)
  }

  public override suspend fun applyServerPage(upserts: List<PrescriptionEntity>, tombstoneIds: List<String>, newCursor: Long) {
    // The interface's body runs inside one transaction.
    return performInTransactionSuspending(__db) {
      // A throw anywhere in the body rolls back every write it made during this call, so the
      // writes either all land together or none of them do.
      super@PrescriptionDao_Impl.applyServerPage(upserts, tombstoneIds, newCursor)
    }
  }

  /**
   * Steps once: the first matching row becomes the entity, and an id with no row gives null.
   */
  public override suspend fun getById(id: String): PrescriptionEntity? {
    val _sql: String = "SELECT * FROM prescriptions WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _result: PrescriptionEntity?
        if (_stmt.step()) {
          _result = __entityStatementConverter_PrescriptionEntity(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Newest first by updated_at, and every row comes back, including drafts and rows marked
   * deleted.
   */
  public override suspend fun getAll(): List<PrescriptionEntity> = __queryList("SELECT * FROM prescriptions ORDER BY updated_at DESC")

  public override fun observeAll(): Flow<List<PrescriptionEntity>> = __observeList("SELECT * FROM prescriptions ORDER BY updated_at DESC")

  /**
   * local_only is stored as 0 or 1, so this keeps synced rows and drops drafts.
   */
  public override fun observeExcludingDrafts(): Flow<List<PrescriptionEntity>> = __observeList("SELECT * FROM prescriptions WHERE local_only = 0 ORDER BY updated_at DESC")

  public override fun observeDrafts(): Flow<List<PrescriptionEntity>> = __observeList("SELECT * FROM prescriptions WHERE local_only = 1 ORDER BY updated_at DESC")

  /**
   * These are rows changed but not soft-deleted; a row after markDeleted is dirty too, yet it is
   * left out here and reported by getPendingDeletionIds instead.
   */
  public override suspend fun getPendingUploads(): List<PrescriptionEntity> = __queryList("SELECT * FROM prescriptions WHERE dirty = 1 AND deleted = 0")

  public override suspend fun countExcludingDrafts(): Int {
    // Unlike observeExcludingDrafts, this count also leaves out soft-deleted rows.
    val _sql: String = "SELECT COUNT(*) FROM prescriptions WHERE deleted = 0 AND local_only = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          // COUNT(*) always yields one row, so the 0 branch is only a fallback; toInt narrows the
          // count.
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives null both when the id has no row and when its row_version is NULL, and a caller cannot
   * tell the two apart.
   */
  public override suspend fun rowVersionOf(id: String): Long? {
    val _sql: String = "SELECT row_version FROM prescriptions WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _result: Long?
        if (_stmt.step() && !_stmt.isNull(0)) {
          _result = _stmt.getLong(0)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCursor(): Long? {
    // Reads the sync_state row with id 2, not row 1, which CatalogueSyncDao uses, or row 3, which
    // QueueDao reads; a missing row or a NULL db_version gives null.
    val _sql: String = "SELECT db_version FROM sync_state WHERE id = 2"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step() && !_stmt.isNull(0)) {
          _result = _stmt.getLong(0)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPendingDeletionIds(): List<String> = __queryIds("SELECT id FROM prescriptions WHERE deleted = 1")

  /**
   * Unlike getPendingUploads, this includes soft-deleted rows, because markDeleted sets dirty as
   * well.
   */
  public override suspend fun getDirtyIds(): List<String> = __queryIds("SELECT id FROM prescriptions WHERE dirty = 1")

  public override suspend fun deleteById(id: String) {
    __execute("DELETE FROM prescriptions WHERE id = ?") { _stmt ->
      _stmt.bindText(1, id)
    }
  }

  /**
   * The local_only = 1 condition makes this a no-op for an id that belongs to a synced row.
   */
  public override suspend fun deleteDraftById(id: String) {
    __execute("DELETE FROM prescriptions WHERE id = ? AND local_only = 1") { _stmt ->
      _stmt.bindText(1, id)
    }
  }

  /**
   * Example: ids a, b and c build "IN (?,?,?)" and bind a to 1, b to 2 and c to 3, so the
   * placeholder count and the binding order both come from the same list.
   */
  public override suspend fun deleteByIds(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM prescriptions WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    __execute(_sql) { _stmt ->
      var _argIndex: Int = 1
      for (_item in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
    }
  }

  /**
   * Stores the row version and clears dirty, but leaves deleted as it was.
   */
  public override suspend fun markUploaded(id: String, rowVersion: Long) {
    __execute("UPDATE prescriptions SET row_version = ?, dirty = 0 WHERE id = ?") { _stmt ->
      _stmt.bindLong(1, rowVersion)
      _stmt.bindText(2, id)
    }
  }

  /**
   * Changes only payload. Because dirty and updated_at stay as they were, the row does not become
   * pending upload and does not move in the updated_at ordering.
   */
  public override suspend fun stampPayload(id: String, payload: String) {
    __execute("UPDATE prescriptions SET payload = ? WHERE id = ?") { _stmt ->
      _stmt.bindText(1, payload)
      _stmt.bindText(2, id)
    }
  }

  /**
   * Soft delete: the row stays, flagged, and shows in getPendingDeletionIds and getDirtyIds until
   * deleteById or deleteByIds removes it.
   */
  public override suspend fun markDeleted(id: String) {
    __execute("UPDATE prescriptions SET deleted = 1, dirty = 1 WHERE id = ?") { _stmt ->
      _stmt.bindText(1, id)
    }
  }

  /**
   * Removes every row, including drafts and unsynced changes; the sync_state row is not touched.
   */
  public override suspend fun deleteAll() {
    __execute("DELETE FROM prescriptions") { }
  }

  /** Runs one write statement on a writable connection inside a transaction. */
  private suspend fun __execute(_sql: String, _bind: (SQLiteStatement) -> Unit) {
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _bind(_stmt)
        // A write statement returns no rows, so one step runs it and its result is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads column 0 of each row as text, so callers pass a one-column SELECT of id.
   */
  private suspend fun __queryIds(_sql: String): List<String> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_stmt.getText(0))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  private suspend fun __queryList(_sql: String): List<PrescriptionEntity> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: MutableList<PrescriptionEntity> = mutableListOf()
      while (_stmt.step()) {
        _result.add(__entityStatementConverter_PrescriptionEntity(_stmt))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  // Re-runs the query after every write to prescriptions.
  private fun __observeList(_sql: String): Flow<List<PrescriptionEntity>> = createFlow(__db, false, arrayOf("prescriptions")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: MutableList<PrescriptionEntity> = mutableListOf()
      while (_stmt.step()) {
        _result.add(__entityStatementConverter_PrescriptionEntity(_stmt))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Looks up columns by name on every call, so any SELECT * over prescriptions works whatever the
   * column order, and a missing column makes getColumnIndexOrThrow throw. Integer flags become
   * Booleans by the rule that nonzero is true, so a stored 2 reads as true. The constructor
   * arguments are positional and must follow PrescriptionEntity's parameter order.
   */
  private fun __entityStatementConverter_PrescriptionEntity(statement: SQLiteStatement): PrescriptionEntity {
    val _entity: PrescriptionEntity
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(statement, "updated_at")
    val _columnIndexOfPayload: Int = getColumnIndexOrThrow(statement, "payload")
    val _columnIndexOfRowVersion: Int = getColumnIndexOrThrow(statement, "row_version")
    val _columnIndexOfDirty: Int = getColumnIndexOrThrow(statement, "dirty")
    val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(statement, "deleted")
    val _columnIndexOfLocalOnly: Int = getColumnIndexOrThrow(statement, "local_only")
    val _tmpId: String
    _tmpId = statement.getText(_columnIndexOfId)
    val _tmpUpdatedAt: Long
    _tmpUpdatedAt = statement.getLong(_columnIndexOfUpdatedAt)
    val _tmpPayload: String
    _tmpPayload = statement.getText(_columnIndexOfPayload)
    val _tmpRowVersion: Long
    _tmpRowVersion = statement.getLong(_columnIndexOfRowVersion)
    val _tmpDirty: Boolean
    _tmpDirty = statement.getLong(_columnIndexOfDirty).toInt() != 0
    val _tmpDeleted: Boolean
    _tmpDeleted = statement.getLong(_columnIndexOfDeleted).toInt() != 0
    val _tmpLocalOnly: Boolean
    _tmpLocalOnly = statement.getLong(_columnIndexOfLocalOnly).toInt() != 0
    _entity = PrescriptionEntity(_tmpId,_tmpUpdatedAt,_tmpPayload,_tmpRowVersion,_tmpDirty,_tmpDeleted,_tmpLocalOnly)
    return _entity
  }

  public companion object {
    /**
     * No type converter is needed, because every column maps straight to text, integer or boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
