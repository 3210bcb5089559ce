package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationEntity
import javax.annotation.processing.Generated
import kotlin.reflect.KClass

@Generated
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class InvestigationDao_Impl(
  __db: RoomDatabase
) : InvestigationDao {
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  public override suspend fun allActive(): List<InvestigationEntity> {
    val _sql: String = "SELECT * FROM investigations WHERE status = 'ACTIVE' AND canonical_uuid IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSlug: Int = getColumnIndexOrThrow(_stmt, "slug")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfShortName: Int = getColumnIndexOrThrow(_stmt, "short_name")
        val _columnIndexOfAliases: Int = getColumnIndexOrThrow(_stmt, "aliases")
        val _columnIndexOfCategoryUuid: Int = getColumnIndexOrThrow(_stmt, "category_uuid")
        val _columnIndexOfSpecimen: Int = getColumnIndexOrThrow(_stmt, "specimen")
        val _columnIndexOfSpecialtyTags: Int = getColumnIndexOrThrow(_stmt, "specialty_tags")
        val _columnIndexOfPopularity: Int = getColumnIndexOrThrow(_stmt, "popularity")
        val _columnIndexOfCanonicalUuid: Int = getColumnIndexOrThrow(_stmt, "canonical_uuid")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRowVersion: Int = getColumnIndexOrThrow(_stmt, "row_version")
        val _result: MutableList<InvestigationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: InvestigationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSlug: String
          _tmpSlug = _stmt.getText(_columnIndexOfSlug)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpShortName: String?
          if (_stmt.isNull(_columnIndexOfShortName)) {
            _tmpShortName = null
          } else {
            _tmpShortName = _stmt.getText(_columnIndexOfShortName)
          }
          val _tmpAliases: String
          _tmpAliases = _stmt.getText(_columnIndexOfAliases)
          val _tmpCategoryUuid: String
          _tmpCategoryUuid = _stmt.getText(_columnIndexOfCategoryUuid)
          val _tmpSpecimen: String?
          if (_stmt.isNull(_columnIndexOfSpecimen)) {
            _tmpSpecimen = null
          } else {
            _tmpSpecimen = _stmt.getText(_columnIndexOfSpecimen)
          }
          val _tmpSpecialtyTags: String
          _tmpSpecialtyTags = _stmt.getText(_columnIndexOfSpecialtyTags)
          val _tmpPopularity: Int
          _tmpPopularity = _stmt.getLong(_columnIndexOfPopularity).toInt()
          val _tmpCanonicalUuid: String?
          if (_stmt.isNull(_columnIndexOfCanonicalUuid)) {
            _tmpCanonicalUuid = null
          } else {
            _tmpCanonicalUuid = _stmt.getText(_columnIndexOfCanonicalUuid)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRowVersion: Long
          _tmpRowVersion = _stmt.getLong(_columnIndexOfRowVersion)
          _item = InvestigationEntity(_tmpId,_tmpSlug,_tmpName,_tmpShortName,_tmpAliases,_tmpCategoryUuid,_tmpSpecimen,_tmpSpecialtyTags,_tmpPopularity,_tmpCanonicalUuid,_tmpStatus,_tmpRowVersion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun popular(limit: Int): List<InvestigationEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM investigations
        |        WHERE status = 'ACTIVE' AND canonical_uuid IS NULL
        |        ORDER BY popularity DESC, name COLLATE NOCASE ASC
        |        LIMIT ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSlug: Int = getColumnIndexOrThrow(_stmt, "slug")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfShortName: Int = getColumnIndexOrThrow(_stmt, "short_name")
        val _columnIndexOfAliases: Int = getColumnIndexOrThrow(_stmt, "aliases")
        val _columnIndexOfCategoryUuid: Int = getColumnIndexOrThrow(_stmt, "category_uuid")
        val _columnIndexOfSpecimen: Int = getColumnIndexOrThrow(_stmt, "specimen")
        val _columnIndexOfSpecialtyTags: Int = getColumnIndexOrThrow(_stmt, "specialty_tags")
        val _columnIndexOfPopularity: Int = getColumnIndexOrThrow(_stmt, "popularity")
        val _columnIndexOfCanonicalUuid: Int = getColumnIndexOrThrow(_stmt, "canonical_uuid")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRowVersion: Int = getColumnIndexOrThrow(_stmt, "row_version")
        val _result: MutableList<InvestigationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: InvestigationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSlug: String
          _tmpSlug = _stmt.getText(_columnIndexOfSlug)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpShortName: String?
          if (_stmt.isNull(_columnIndexOfShortName)) {
            _tmpShortName = null
          } else {
            _tmpShortName = _stmt.getText(_columnIndexOfShortName)
          }
          val _tmpAliases: String
          _tmpAliases = _stmt.getText(_columnIndexOfAliases)
          val _tmpCategoryUuid: String
          _tmpCategoryUuid = _stmt.getText(_columnIndexOfCategoryUuid)
          val _tmpSpecimen: String?
          if (_stmt.isNull(_columnIndexOfSpecimen)) {
            _tmpSpecimen = null
          } else {
            _tmpSpecimen = _stmt.getText(_columnIndexOfSpecimen)
          }
          val _tmpSpecialtyTags: String
          _tmpSpecialtyTags = _stmt.getText(_columnIndexOfSpecialtyTags)
          val _tmpPopularity: Int
          _tmpPopularity = _stmt.getLong(_columnIndexOfPopularity).toInt()
          val _tmpCanonicalUuid: String?
          if (_stmt.isNull(_columnIndexOfCanonicalUuid)) {
            _tmpCanonicalUuid = null
          } else {
            _tmpCanonicalUuid = _stmt.getText(_columnIndexOfCanonicalUuid)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRowVersion: Long
          _tmpRowVersion = _stmt.getLong(_columnIndexOfRowVersion)
          _item = InvestigationEntity(_tmpId,_tmpSlug,_tmpName,_tmpShortName,_tmpAliases,_tmpCategoryUuid,_tmpSpecimen,_tmpSpecialtyTags,_tmpPopularity,_tmpCanonicalUuid,_tmpStatus,_tmpRowVersion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activeCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM investigations WHERE status = 'ACTIVE' AND canonical_uuid IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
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

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
