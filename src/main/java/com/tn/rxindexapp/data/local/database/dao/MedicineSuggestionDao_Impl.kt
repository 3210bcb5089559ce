package com.tn.rxindexapp.data.local.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.MedicineSuggestionEntity

import javax.annotation.processing.Generated

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MedicineSuggestionDao_Impl(
  __db: RoomDatabase,
) : MedicineSuggestionDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMedicineSuggestionEntity:
      EntityInsertAdapter<MedicineSuggestionEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfMedicineSuggestionEntity = object :
        EntityInsertAdapter<MedicineSuggestionEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `medicine_suggestions` (`id`,`request_id`,`term`,`details`,`brand_name`,`generic_name`,`strength`,`dosage_form`,`created_at`,`synced`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MedicineSuggestionEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.requestId)
        statement.bindText(3, entity.term)
        val _tmpDetails: String? = entity.details
        if (_tmpDetails == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDetails)
        }
        val _tmpBrandName: String? = entity.brandName
        if (_tmpBrandName == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpBrandName)
        }
        val _tmpGenericName: String? = entity.genericName
        if (_tmpGenericName == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpGenericName)
        }
        val _tmpStrength: String? = entity.strength
        if (_tmpStrength == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpStrength)
        }
        val _tmpDosageForm: String? = entity.dosageForm
        if (_tmpDosageForm == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpDosageForm)
        }
        statement.bindLong(9, entity.createdAt)
        val _tmp: Int = if (entity.synced) 1 else 0
        statement.bindLong(10, _tmp.toLong())
      }
    }
  }

  public override suspend fun insert(entity: MedicineSuggestionEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfMedicineSuggestionEntity.insertAndReturnId(_connection,
        entity)
    _result
  }

  public override suspend fun findPendingByTerm(term: String): MedicineSuggestionEntity? {
    val _sql: String =
        "SELECT * FROM medicine_suggestions WHERE synced = 0 AND LOWER(TRIM(term)) = LOWER(TRIM(?)) ORDER BY created_at DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, term)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRequestId: Int = getColumnIndexOrThrow(_stmt, "request_id")
        val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
        val _columnIndexOfDetails: Int = getColumnIndexOrThrow(_stmt, "details")
        val _columnIndexOfBrandName: Int = getColumnIndexOrThrow(_stmt, "brand_name")
        val _columnIndexOfGenericName: Int = getColumnIndexOrThrow(_stmt, "generic_name")
        val _columnIndexOfStrength: Int = getColumnIndexOrThrow(_stmt, "strength")
        val _columnIndexOfDosageForm: Int = getColumnIndexOrThrow(_stmt, "dosage_form")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfSynced: Int = getColumnIndexOrThrow(_stmt, "synced")
        val _result: MedicineSuggestionEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRequestId: String
          _tmpRequestId = _stmt.getText(_columnIndexOfRequestId)
          val _tmpTerm: String
          _tmpTerm = _stmt.getText(_columnIndexOfTerm)
          val _tmpDetails: String?
          if (_stmt.isNull(_columnIndexOfDetails)) {
            _tmpDetails = null
          } else {
            _tmpDetails = _stmt.getText(_columnIndexOfDetails)
          }
          val _tmpBrandName: String?
          if (_stmt.isNull(_columnIndexOfBrandName)) {
            _tmpBrandName = null
          } else {
            _tmpBrandName = _stmt.getText(_columnIndexOfBrandName)
          }
          val _tmpGenericName: String?
          if (_stmt.isNull(_columnIndexOfGenericName)) {
            _tmpGenericName = null
          } else {
            _tmpGenericName = _stmt.getText(_columnIndexOfGenericName)
          }
          val _tmpStrength: String?
          if (_stmt.isNull(_columnIndexOfStrength)) {
            _tmpStrength = null
          } else {
            _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          }
          val _tmpDosageForm: String?
          if (_stmt.isNull(_columnIndexOfDosageForm)) {
            _tmpDosageForm = null
          } else {
            _tmpDosageForm = _stmt.getText(_columnIndexOfDosageForm)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSynced).toInt()
          _tmpSynced = _tmp != 0
          _result = MedicineSuggestionEntity(_tmpId,_tmpRequestId,_tmpTerm,_tmpDetails,_tmpBrandName,_tmpGenericName,_tmpStrength,_tmpDosageForm,_tmpCreatedAt,_tmpSynced)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPending(): List<MedicineSuggestionEntity> {
    val _sql: String = "SELECT * FROM medicine_suggestions WHERE synced = 0 ORDER BY created_at ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRequestId: Int = getColumnIndexOrThrow(_stmt, "request_id")
        val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
        val _columnIndexOfDetails: Int = getColumnIndexOrThrow(_stmt, "details")
        val _columnIndexOfBrandName: Int = getColumnIndexOrThrow(_stmt, "brand_name")
        val _columnIndexOfGenericName: Int = getColumnIndexOrThrow(_stmt, "generic_name")
        val _columnIndexOfStrength: Int = getColumnIndexOrThrow(_stmt, "strength")
        val _columnIndexOfDosageForm: Int = getColumnIndexOrThrow(_stmt, "dosage_form")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfSynced: Int = getColumnIndexOrThrow(_stmt, "synced")
        val _result: MutableList<MedicineSuggestionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MedicineSuggestionEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRequestId: String
          _tmpRequestId = _stmt.getText(_columnIndexOfRequestId)
          val _tmpTerm: String
          _tmpTerm = _stmt.getText(_columnIndexOfTerm)
          val _tmpDetails: String?
          if (_stmt.isNull(_columnIndexOfDetails)) {
            _tmpDetails = null
          } else {
            _tmpDetails = _stmt.getText(_columnIndexOfDetails)
          }
          val _tmpBrandName: String?
          if (_stmt.isNull(_columnIndexOfBrandName)) {
            _tmpBrandName = null
          } else {
            _tmpBrandName = _stmt.getText(_columnIndexOfBrandName)
          }
          val _tmpGenericName: String?
          if (_stmt.isNull(_columnIndexOfGenericName)) {
            _tmpGenericName = null
          } else {
            _tmpGenericName = _stmt.getText(_columnIndexOfGenericName)
          }
          val _tmpStrength: String?
          if (_stmt.isNull(_columnIndexOfStrength)) {
            _tmpStrength = null
          } else {
            _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          }
          val _tmpDosageForm: String?
          if (_stmt.isNull(_columnIndexOfDosageForm)) {
            _tmpDosageForm = null
          } else {
            _tmpDosageForm = _stmt.getText(_columnIndexOfDosageForm)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSynced).toInt()
          _tmpSynced = _tmp != 0
          _item = MedicineSuggestionEntity(_tmpId,_tmpRequestId,_tmpTerm,_tmpDetails,_tmpBrandName,_tmpGenericName,_tmpStrength,_tmpDosageForm,_tmpCreatedAt,_tmpSynced)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observePending(): Flow<List<MedicineSuggestionEntity>> {
    val _sql: String = "SELECT * FROM medicine_suggestions WHERE synced = 0 ORDER BY created_at ASC"
    return createFlow(__db, false, arrayOf("medicine_suggestions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRequestId: Int = getColumnIndexOrThrow(_stmt, "request_id")
        val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
        val _columnIndexOfDetails: Int = getColumnIndexOrThrow(_stmt, "details")
        val _columnIndexOfBrandName: Int = getColumnIndexOrThrow(_stmt, "brand_name")
        val _columnIndexOfGenericName: Int = getColumnIndexOrThrow(_stmt, "generic_name")
        val _columnIndexOfStrength: Int = getColumnIndexOrThrow(_stmt, "strength")
        val _columnIndexOfDosageForm: Int = getColumnIndexOrThrow(_stmt, "dosage_form")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfSynced: Int = getColumnIndexOrThrow(_stmt, "synced")
        val _result: MutableList<MedicineSuggestionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MedicineSuggestionEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRequestId: String
          _tmpRequestId = _stmt.getText(_columnIndexOfRequestId)
          val _tmpTerm: String
          _tmpTerm = _stmt.getText(_columnIndexOfTerm)
          val _tmpDetails: String?
          if (_stmt.isNull(_columnIndexOfDetails)) {
            _tmpDetails = null
          } else {
            _tmpDetails = _stmt.getText(_columnIndexOfDetails)
          }
          val _tmpBrandName: String?
          if (_stmt.isNull(_columnIndexOfBrandName)) {
            _tmpBrandName = null
          } else {
            _tmpBrandName = _stmt.getText(_columnIndexOfBrandName)
          }
          val _tmpGenericName: String?
          if (_stmt.isNull(_columnIndexOfGenericName)) {
            _tmpGenericName = null
          } else {
            _tmpGenericName = _stmt.getText(_columnIndexOfGenericName)
          }
          val _tmpStrength: String?
          if (_stmt.isNull(_columnIndexOfStrength)) {
            _tmpStrength = null
          } else {
            _tmpStrength = _stmt.getText(_columnIndexOfStrength)
          }
          val _tmpDosageForm: String?
          if (_stmt.isNull(_columnIndexOfDosageForm)) {
            _tmpDosageForm = null
          } else {
            _tmpDosageForm = _stmt.getText(_columnIndexOfDosageForm)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSynced).toInt()
          _tmpSynced = _tmp != 0
          _item = MedicineSuggestionEntity(_tmpId,_tmpRequestId,_tmpTerm,_tmpDetails,_tmpBrandName,_tmpGenericName,_tmpStrength,_tmpDosageForm,_tmpCreatedAt,_tmpSynced)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markSynced(ids: List<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE medicine_suggestions SET synced = 1 WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deletePending() {
    val _sql: String = "DELETE FROM medicine_suggestions WHERE synced = 0"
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
