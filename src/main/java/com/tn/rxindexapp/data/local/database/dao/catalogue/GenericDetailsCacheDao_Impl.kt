package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericDetailsCacheEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class GenericDetailsCacheDao_Impl(
  __db: RoomDatabase,
) : GenericDetailsCacheDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfGenericDetailsCacheEntity: EntityUpsertAdapter<GenericDetailsCacheEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfGenericDetailsCacheEntity = EntityUpsertAdapter<GenericDetailsCacheEntity>(object : EntityInsertAdapter<GenericDetailsCacheEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `generic_details_cache` (`generic_id`,`generic_row_version`,`json`,`fetched_at`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GenericDetailsCacheEntity) {
        statement.bindText(1, entity.generic_id)
        statement.bindLong(2, entity.generic_row_version)
        statement.bindText(3, entity.json)
        statement.bindLong(4, entity.fetched_at)
      }
    }, object : EntityDeleteOrUpdateAdapter<GenericDetailsCacheEntity>() {
      protected override fun createQuery(): String = "UPDATE `generic_details_cache` SET `generic_id` = ?,`generic_row_version` = ?,`json` = ?,`fetched_at` = ? WHERE `generic_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GenericDetailsCacheEntity) {
        statement.bindText(1, entity.generic_id)
        statement.bindLong(2, entity.generic_row_version)
        statement.bindText(3, entity.json)
        statement.bindLong(4, entity.fetched_at)
        statement.bindText(5, entity.generic_id)
      }
    })
  }

  public override suspend fun put(row: GenericDetailsCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfGenericDetailsCacheEntity.upsert(_connection, row)
  }

  public override suspend fun get(genericId: String): GenericDetailsCacheEntity? {
    val _sql: String = "SELECT * FROM generic_details_cache WHERE generic_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, genericId)
        val _columnIndexOfGenericId: Int = getColumnIndexOrThrow(_stmt, "generic_id")
        val _columnIndexOfGenericRowVersion: Int = getColumnIndexOrThrow(_stmt, "generic_row_version")
        val _columnIndexOfJson: Int = getColumnIndexOrThrow(_stmt, "json")
        val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetched_at")
        val _result: GenericDetailsCacheEntity?
        if (_stmt.step()) {
          val _tmpGeneric_id: String
          _tmpGeneric_id = _stmt.getText(_columnIndexOfGenericId)
          val _tmpGeneric_row_version: Long
          _tmpGeneric_row_version = _stmt.getLong(_columnIndexOfGenericRowVersion)
          val _tmpJson: String
          _tmpJson = _stmt.getText(_columnIndexOfJson)
          val _tmpFetched_at: Long
          _tmpFetched_at = _stmt.getLong(_columnIndexOfFetchedAt)
          _result = GenericDetailsCacheEntity(_tmpGeneric_id,_tmpGeneric_row_version,_tmpJson,_tmpFetched_at)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
