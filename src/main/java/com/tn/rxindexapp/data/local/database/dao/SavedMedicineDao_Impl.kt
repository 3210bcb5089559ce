/*
 * Backs SavedMedicineDao with SQL on the saved_medicines table: saving a medicine, listing saved
 * ones newest first, checking whether one is saved, and removing one or all. The list and the
 * saved-check are also offered as flows that re-run their query whenever saved_medicines changes,
 * so observers see every insert, delete and clearAll. Each write runs in its own transaction on a
 * writable connection, and each read runs on a read-only one.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.tn.rxindexapp.data.local.database.entity.SavedMedicineEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class SavedMedicineDao_Impl(
  __db: RoomDatabase,
) : SavedMedicineDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSavedMedicineEntity: EntityInsertAdapter<SavedMedicineEntity>
  init {
    this.__db = __db
    // With INSERT OR IGNORE, a row that breaks a constraint, for example by clashing with a stored
    // row on its key, is skipped without error, so saving an already saved medicine keeps its
    // first saved_at.
    this.__insertAdapterOfSavedMedicineEntity = object : EntityInsertAdapter<SavedMedicineEntity>() {
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `saved_medicines` (`medicine_id`,`brand_name`,`generic_name`,`strength`,`manufacturer`,`saved_at`) VALUES (?,?,?,?,?,?)"

      // Parameter numbers follow the column list in createQuery, and manufacturer is the only
      // value that binds NULL when absent.
      protected override fun bind(statement: SQLiteStatement, entity: SavedMedicineEntity) {
        statement.bindText(1, entity.medicineId)
        statement.bindText(2, entity.brandName)
        statement.bindText(3, entity.genericName)
        statement.bindText(4, entity.strength)
        val _tmpManufacturer: String? = entity.manufacturer
        if (_tmpManufacturer == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpManufacturer)
        }
        statement.bindLong(6, entity.savedAt)
      }
    }
  }

  public override suspend fun insert(entity: SavedMedicineEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSavedMedicineEntity.insert(_connection, entity)
  }

  /**
   * Emits the current list when collected and again after each change to saved_medicines, newest
   * saved_at first.
   */
  public override fun observeAll(): Flow<List<SavedMedicineEntity>> {
    val _sql: String = "SELECT * FROM saved_medicines ORDER BY saved_at DESC"
    return createFlow(__db, false, arrayOf("saved_medicines")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved once by name before the loop, so the table's column order does not
        // matter.
        val _columnIndexOfMedicineId: Int = getColumnIndexOrThrow(_stmt, "medicine_id")
        val _columnIndexOfBrandName: Int = getColumnIndexOrThrow(_stmt, "brand_name")
        val _columnIndexOfGenericName: Int = getColumnIndexOrThrow(_stmt, "generic_name")
        val _columnIndexOfStrength: Int = getColumnIndexOrThrow(_stmt, "strength")
        val _columnIndexOfManufacturer: Int = getColumnIndexOrThrow(_stmt, "manufacturer")
        val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "saved_at")
        val _result: MutableList<SavedMedicineEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SavedMedicineEntity
          val _tmpMedicineId: String
          _tmpMedicineId = _stmt.getText(_columnIndexOfMedicineId)
          val _tmpBrandName: String
          _tmpBrandName = _stmt.getText(_columnIndexOfBrandName)
          val _tmpGenericName: String
          _tmpGenericName = _stmt.getText(_columnIndexOfGenericName)
          val _tmpStrength: String
          _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          val _tmpManufacturer: String?
          if (_stmt.isNull(_columnIndexOfManufacturer)) {
            _tmpManufacturer = null
          } else {
            _tmpManufacturer = _stmt.getText(_columnIndexOfManufacturer)
          }
          val _tmpSavedAt: Long
          _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
          _item = SavedMedicineEntity(_tmpMedicineId,_tmpBrandName,_tmpGenericName,_tmpStrength,_tmpManufacturer,_tmpSavedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * EXISTS yields exactly one row holding 0 or 1, so the false branch is only a fallback.
   */
  public override suspend fun isSaved(medicineId: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM saved_medicines WHERE medicine_id = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, medicineId)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeIsSaved(medicineId: String): Flow<Boolean> {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM saved_medicines WHERE medicine_id = ?)"
    // The flow watches the whole saved_medicines table, so saving or deleting any medicine re-runs
    // this check for this medicineId as well.
    return createFlow(__db, false, arrayOf("saved_medicines")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, medicineId)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A medicineId with no row deletes nothing and raises no error.
   */
  public override suspend fun delete(medicineId: String) {
    val _sql: String = "DELETE FROM saved_medicines WHERE medicine_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, medicineId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every saved medicine, after which observeAll emits an empty list and observeIsSaved
   * emits false.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM saved_medicines"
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
