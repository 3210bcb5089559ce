/*
 * Backs SearchHistoryDao with SQL on the search_history table. Inserts go through an
 * insert-or-replace adapter in which id 0 lets SQLite pick a fresh id, reads come as a flow of the
 * newest rows up to a limit, and trimming keeps the newest rows by timestamp. Each write runs in
 * its own transaction on a writable connection and re-runs the flow's query, because the flow
 * watches search_history.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.tn.rxindexapp.data.local.database.entity.SearchHistoryEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class SearchHistoryDao_Impl(
  __db: RoomDatabase,
) : SearchHistoryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSearchHistoryEntity: EntityInsertAdapter<SearchHistoryEntity>
  init {
    this.__db = __db
    // With REPLACE, a row that clashes with a stored one on a unique key replaces it, so passing
    // an existing non-zero id overwrites that entry instead of adding a new one.
    this.__insertAdapterOfSearchHistoryEntity = object : EntityInsertAdapter<SearchHistoryEntity>() {
      // nullif(?, 0) turns the default id 0 into NULL, so SQLite assigns the next id.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `search_history` (`id`,`query`,`medicine_id`,`medicine_name`,`generic_name`,`manufacturer`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      // Parameters follow the column list in createQuery, and the four optional text fields bind
      // NULL when absent.
      protected override fun bind(statement: SQLiteStatement, entity: SearchHistoryEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.query)
        val _tmpMedicineId: String? = entity.medicineId
        if (_tmpMedicineId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpMedicineId)
        }
        val _tmpMedicineName: String? = entity.medicineName
        if (_tmpMedicineName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpMedicineName)
        }
        val _tmpGenericName: String? = entity.genericName
        if (_tmpGenericName == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpGenericName)
        }
        val _tmpManufacturer: String? = entity.manufacturer
        if (_tmpManufacturer == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpManufacturer)
        }
        statement.bindLong(7, entity.timestamp)
      }
    }
  }

  public override suspend fun insert(entity: SearchHistoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSearchHistoryEntity.insert(_connection, entity)
  }

  /**
   * Example: a limit of 10 with 25 stored rows emits the 10 newest; rows with equal timestamps
   * come in no set order.
   */
  public override fun getRecentSearches(limit: Int): Flow<List<SearchHistoryEntity>> {
    val _sql: String = "SELECT * FROM search_history ORDER BY timestamp DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("search_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The limit is widened to Long because statements bind integers as Long.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Indexes are resolved once by name before the loop, so the table's column order does not
        // matter.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfQuery: Int = getColumnIndexOrThrow(_stmt, "query")
        val _columnIndexOfMedicineId: Int = getColumnIndexOrThrow(_stmt, "medicine_id")
        val _columnIndexOfMedicineName: Int = getColumnIndexOrThrow(_stmt, "medicine_name")
        val _columnIndexOfGenericName: Int = getColumnIndexOrThrow(_stmt, "generic_name")
        val _columnIndexOfManufacturer: Int = getColumnIndexOrThrow(_stmt, "manufacturer")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<SearchHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SearchHistoryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpQuery: String
          _tmpQuery = _stmt.getText(_columnIndexOfQuery)
          val _tmpMedicineId: String?
          if (_stmt.isNull(_columnIndexOfMedicineId)) {
            _tmpMedicineId = null
          } else {
            _tmpMedicineId = _stmt.getText(_columnIndexOfMedicineId)
          }
          val _tmpMedicineName: String?
          if (_stmt.isNull(_columnIndexOfMedicineName)) {
            _tmpMedicineName = null
          } else {
            _tmpMedicineName = _stmt.getText(_columnIndexOfMedicineName)
          }
          val _tmpGenericName: String?
          if (_stmt.isNull(_columnIndexOfGenericName)) {
            _tmpGenericName = null
          } else {
            _tmpGenericName = _stmt.getText(_columnIndexOfGenericName)
          }
          val _tmpManufacturer: String?
          if (_stmt.isNull(_columnIndexOfManufacturer)) {
            _tmpManufacturer = null
          } else {
            _tmpManufacturer = _stmt.getText(_columnIndexOfManufacturer)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = SearchHistoryEntity(_tmpId,_tmpQuery,_tmpMedicineId,_tmpMedicineName,_tmpGenericName,_tmpManufacturer,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Equality with NULL is never true, so entries stored without a medicine_id survive this delete.
   */
  public override suspend fun deleteByMedicineId(medicineId: String) {
    val _sql: String = "DELETE FROM search_history WHERE medicine_id = ?"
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
   * Example: with 25 rows and a maxCount of 20, the subquery keeps 20 ids and the 5 oldest rows
   * are deleted; with 15 rows nothing is deleted. A maxCount of 0 empties the table, because NOT
   * IN an empty set matches every row. When timestamps tie at the cut-off, which tied row stays is
   * not fixed.
   */
  public override suspend fun deleteOldestIfExceeds(maxCount: Int) {
    val _sql: String = "DELETE FROM search_history WHERE id NOT IN (SELECT id FROM search_history ORDER BY timestamp DESC LIMIT ?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, maxCount.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row, after which the getRecentSearches flow emits an empty list.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM search_history"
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
