/*
 * Implements ClinicalTemplateDao on a RoomDatabase by preparing SQL on a connection Room supplies,
 * binding arguments by 1-based position and mapping each result row into a ClinicalTemplateEntity
 * by column name. Writes go through performSuspending with the read-only flag false and the
 * transaction flag true, while the one-shot reads are read-only and run outside a transaction.
 * observeAll wraps the same SELECT in createFlow, which re-runs it whenever Room sees
 * clinical_templates change, so each upsert, delete or bumpUses here pushes a fresh list to
 * observers. Every method closes its statement in a finally block, including when binding or
 * reading throws.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.tn.rxindexapp.data.local.database.entity.ClinicalTemplateEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
internal class ClinicalTemplateDao_Impl(
  __db: RoomDatabase,
) : ClinicalTemplateDao {
  /**
   * Database handle shared by every query; all connections and transactions come from it.
   */
  private val __db: RoomDatabase

  /**
   * Insert-then-update writer used only by upsert; it is built once in init and reused for each
   * call.
   */
  private val __upsertAdapterOfClinicalTemplateEntity: EntityUpsertAdapter<ClinicalTemplateEntity>
  init {
    this.__db = __db
    // The insert adapter runs first; when the insert fails on a unique-key conflict such as an
    // existing id, the upsert adapter falls back to the update adapter below, so the row is
    // rewritten in place rather than deleted and reinserted.
    this.__upsertAdapterOfClinicalTemplateEntity = EntityUpsertAdapter<ClinicalTemplateEntity>(object : EntityInsertAdapter<ClinicalTemplateEntity>() {
      // The placeholder order fixes the bind indexes used in bind below: 1 is id, 3 is
      // built_in_key, 11 is updated_at.
      protected override fun createQuery(): String = "INSERT INTO `clinical_templates` (`id`,`section`,`built_in_key`,`name`,`name_bn`,`lines`,`medicines`,`edited`,`hidden`,`uses`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ClinicalTemplateEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.section)
        // builtInKey is the only nullable field, so it alone needs an explicit NULL bind.
        val _tmpBuiltInKey: String? = entity.builtInKey
        if (_tmpBuiltInKey == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpBuiltInKey)
        }
        statement.bindText(4, entity.name)
        statement.bindText(5, entity.nameBn)
        statement.bindText(6, entity.lines)
        statement.bindText(7, entity.medicines)
        // SQLite has no boolean type, so edited and hidden are stored as 1 for true and 0 for
        // false; the readers turn any non-zero value back into true.
        val _tmp: Int = if (entity.edited) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmp_1: Int = if (entity.hidden) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        statement.bindLong(10, entity.uses.toLong())
        statement.bindLong(11, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<ClinicalTemplateEntity>() {
      // Every column including id is rewritten, and the twelfth placeholder is the WHERE key;
      // because both come from entity.id, the primary key itself never changes.
      protected override fun createQuery(): String = "UPDATE `clinical_templates` SET `id` = ?,`section` = ?,`built_in_key` = ?,`name` = ?,`name_bn` = ?,`lines` = ?,`medicines` = ?,`edited` = ?,`hidden` = ?,`uses` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ClinicalTemplateEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.section)
        val _tmpBuiltInKey: String? = entity.builtInKey
        if (_tmpBuiltInKey == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpBuiltInKey)
        }
        statement.bindText(4, entity.name)
        statement.bindText(5, entity.nameBn)
        statement.bindText(6, entity.lines)
        statement.bindText(7, entity.medicines)
        val _tmp: Int = if (entity.edited) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmp_1: Int = if (entity.hidden) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        statement.bindLong(10, entity.uses.toLong())
        statement.bindLong(11, entity.updatedAt)
        // Same id as index 1, here selecting which row to update.
        statement.bindText(12, entity.id)
      }
    })
  }

  /**
   * Runs the insert-or-update inside a write transaction, so the attempted insert and any fallback
   * update commit together.
   */
  public override suspend fun upsert(template: ClinicalTemplateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfClinicalTemplateEntity.upsert(_connection, template)
  }

  public override fun observeAll(): Flow<List<ClinicalTemplateEntity>> {
    val _sql: String = "SELECT * FROM clinical_templates ORDER BY updated_at DESC"
    // The table list tells Room which invalidations re-run this block; a new list is emitted after
    // each change to clinical_templates, even when the rows this query returns look the same.
    return createFlow(__db, false, arrayOf("clinical_templates")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved by name once per query rather than per row; getColumnIndexOrThrow
        // throws if a column is absent from the result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfBuiltInKey: Int = getColumnIndexOrThrow(_stmt, "built_in_key")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfNameBn: Int = getColumnIndexOrThrow(_stmt, "name_bn")
        val _columnIndexOfLines: Int = getColumnIndexOrThrow(_stmt, "lines")
        val _columnIndexOfMedicines: Int = getColumnIndexOrThrow(_stmt, "medicines")
        val _columnIndexOfEdited: Int = getColumnIndexOrThrow(_stmt, "edited")
        val _columnIndexOfHidden: Int = getColumnIndexOrThrow(_stmt, "hidden")
        val _columnIndexOfUses: Int = getColumnIndexOrThrow(_stmt, "uses")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // An empty table yields an empty list, never null.
        val _result: MutableList<ClinicalTemplateEntity> = mutableListOf()
        // step returns true for each remaining row and false after the last, which ends the loop.
        while (_stmt.step()) {
          val _item: ClinicalTemplateEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpBuiltInKey: String?
          if (_stmt.isNull(_columnIndexOfBuiltInKey)) {
            _tmpBuiltInKey = null
          } else {
            _tmpBuiltInKey = _stmt.getText(_columnIndexOfBuiltInKey)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpNameBn: String
          _tmpNameBn = _stmt.getText(_columnIndexOfNameBn)
          val _tmpLines: String
          _tmpLines = _stmt.getText(_columnIndexOfLines)
          val _tmpMedicines: String
          _tmpMedicines = _stmt.getText(_columnIndexOfMedicines)
          val _tmpEdited: Boolean
          val _tmp: Int
          // Example: a stored 1 gives edited = true, 0 gives false, and a stored 2 also gives
          // true.
          _tmp = _stmt.getLong(_columnIndexOfEdited).toInt()
          _tmpEdited = _tmp != 0
          val _tmpHidden: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHidden).toInt()
          _tmpHidden = _tmp_1 != 0
          val _tmpUses: Int
          // uses is read as a Long and narrowed to the entity's Int.
          _tmpUses = _stmt.getLong(_columnIndexOfUses).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Arguments are positional and must stay in the same order as the constructor
          // parameters.
          _item = ClinicalTemplateEntity(_tmpId,_tmpSection,_tmpBuiltInKey,_tmpName,_tmpNameBn,_tmpLines,_tmpMedicines,_tmpEdited,_tmpHidden,_tmpUses,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same row mapping as observeAll, but runs once, read-only and outside a transaction, returning
   * a snapshot that does not follow later changes.
   */
  public override suspend fun getAll(): List<ClinicalTemplateEntity> {
    val _sql: String = "SELECT * FROM clinical_templates ORDER BY updated_at DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfBuiltInKey: Int = getColumnIndexOrThrow(_stmt, "built_in_key")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfNameBn: Int = getColumnIndexOrThrow(_stmt, "name_bn")
        val _columnIndexOfLines: Int = getColumnIndexOrThrow(_stmt, "lines")
        val _columnIndexOfMedicines: Int = getColumnIndexOrThrow(_stmt, "medicines")
        val _columnIndexOfEdited: Int = getColumnIndexOrThrow(_stmt, "edited")
        val _columnIndexOfHidden: Int = getColumnIndexOrThrow(_stmt, "hidden")
        val _columnIndexOfUses: Int = getColumnIndexOrThrow(_stmt, "uses")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ClinicalTemplateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ClinicalTemplateEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpBuiltInKey: String?
          if (_stmt.isNull(_columnIndexOfBuiltInKey)) {
            _tmpBuiltInKey = null
          } else {
            _tmpBuiltInKey = _stmt.getText(_columnIndexOfBuiltInKey)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpNameBn: String
          _tmpNameBn = _stmt.getText(_columnIndexOfNameBn)
          val _tmpLines: String
          _tmpLines = _stmt.getText(_columnIndexOfLines)
          val _tmpMedicines: String
          _tmpMedicines = _stmt.getText(_columnIndexOfMedicines)
          val _tmpEdited: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEdited).toInt()
          _tmpEdited = _tmp != 0
          val _tmpHidden: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHidden).toInt()
          _tmpHidden = _tmp_1 != 0
          val _tmpUses: Int
          _tmpUses = _stmt.getLong(_columnIndexOfUses).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ClinicalTemplateEntity(_tmpId,_tmpSection,_tmpBuiltInKey,_tmpName,_tmpNameBn,_tmpLines,_tmpMedicines,_tmpEdited,_tmpHidden,_tmpUses,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first matching row, or null when none matches; with no ORDER BY, the query does
   * not decide which row comes back if several share a key.
   */
  public override suspend fun findByBuiltInKey(key: String): ClinicalTemplateEntity? {
    val _sql: String = "SELECT * FROM clinical_templates WHERE built_in_key = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments are bound before the column lookup; index 1 is the single placeholder in the
        // WHERE clause.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfBuiltInKey: Int = getColumnIndexOrThrow(_stmt, "built_in_key")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfNameBn: Int = getColumnIndexOrThrow(_stmt, "name_bn")
        val _columnIndexOfLines: Int = getColumnIndexOrThrow(_stmt, "lines")
        val _columnIndexOfMedicines: Int = getColumnIndexOrThrow(_stmt, "medicines")
        val _columnIndexOfEdited: Int = getColumnIndexOrThrow(_stmt, "edited")
        val _columnIndexOfHidden: Int = getColumnIndexOrThrow(_stmt, "hidden")
        val _columnIndexOfUses: Int = getColumnIndexOrThrow(_stmt, "uses")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: ClinicalTemplateEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpBuiltInKey: String?
          if (_stmt.isNull(_columnIndexOfBuiltInKey)) {
            _tmpBuiltInKey = null
          } else {
            _tmpBuiltInKey = _stmt.getText(_columnIndexOfBuiltInKey)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpNameBn: String
          _tmpNameBn = _stmt.getText(_columnIndexOfNameBn)
          val _tmpLines: String
          _tmpLines = _stmt.getText(_columnIndexOfLines)
          val _tmpMedicines: String
          _tmpMedicines = _stmt.getText(_columnIndexOfMedicines)
          val _tmpEdited: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEdited).toInt()
          _tmpEdited = _tmp != 0
          val _tmpHidden: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHidden).toInt()
          _tmpHidden = _tmp_1 != 0
          val _tmpUses: Int
          _tmpUses = _stmt.getLong(_columnIndexOfUses).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = ClinicalTemplateEntity(_tmpId,_tmpSection,_tmpBuiltInKey,_tmpName,_tmpNameBn,_tmpLines,_tmpMedicines,_tmpEdited,_tmpHidden,_tmpUses,_tmpUpdatedAt)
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
   * Deletes inside a write transaction; an id with no row deletes nothing and raises no error.
   */
  public override suspend fun deleteById(id: String) {
    val _sql: String = "DELETE FROM clinical_templates WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step runs the DELETE to completion, since it returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row carrying this key, not just the first one.
   */
  public override suspend fun deleteByBuiltInKey(key: String) {
    val _sql: String = "DELETE FROM clinical_templates WHERE built_in_key = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The increment is done by SQLite in a single statement inside a write transaction; for a row
   * with uses = 4, one call leaves 5.
   */
  public override suspend fun bumpUses(id: String) {
    val _sql: String = "UPDATE clinical_templates SET uses = uses + 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears the whole table in one write transaction; collectors of observeAll then receive an
   * empty list.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM clinical_templates"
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
     * Reports that no type converters are needed, since every column maps directly to text or an
     * integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
