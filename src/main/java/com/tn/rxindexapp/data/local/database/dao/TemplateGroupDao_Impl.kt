/*
 * Stores and reads template groups in the template_groups table through Room's connection API. All
 * writes of whole entities go through one upsert adapter. It runs an INSERT and, on a unique-key
 * conflict, falls back to an UPDATE matched on id. The delete and counter methods each prepare,
 * bind, step and close one SQL statement inside a write transaction. Reads map each row back into
 * a TemplateGroupEntity, and observeAll wraps that mapping in a Flow that re-queries whenever Room
 * reports a change to template_groups. The only state is the database handle and the adapter, both
 * fixed in init.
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
import com.tn.rxindexapp.data.local.database.entity.TemplateGroupEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class TemplateGroupDao_Impl(
  __db: RoomDatabase,
) : TemplateGroupDao {
  private val __db: RoomDatabase

  /**
   * Pairs an insert adapter with an update adapter. The two bind bodies must stay in step with the
   * column lists in their SQL strings, or values land in the wrong columns.
   */
  private val __upsertAdapterOfTemplateGroupEntity: EntityUpsertAdapter<TemplateGroupEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfTemplateGroupEntity = EntityUpsertAdapter<TemplateGroupEntity>(object :
        EntityInsertAdapter<TemplateGroupEntity>() {
      // The column order here defines placeholder numbering. For example, `fu_when` is the sixth
      // column, so bind must put followUpWhen at index 6.
      protected override fun createQuery(): String =
          "INSERT INTO `template_groups` (`id`,`built_in_key`,`name`,`name_bn`,`template_ids`,`fu_when`,`fu_note`,`fu_note_bn`,`edited`,`hidden`,`uses`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateGroupEntity) {
        statement.bindText(1, entity.id)
        // builtInKey is the only nullable column, so it is the only value that may be bound as SQL
        // NULL; every other field is bound as non-null text or integer.
        val _tmpBuiltInKey: String? = entity.builtInKey
        if (_tmpBuiltInKey == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpBuiltInKey)
        }
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.nameBn)
        statement.bindText(5, entity.templateIds)
        statement.bindText(6, entity.followUpWhen)
        statement.bindText(7, entity.followUpNote)
        statement.bindText(8, entity.followUpNoteBn)
        // Booleans are stored as integers: edited = true is written as 1 and false as 0. Reads
        // treat any nonzero value as true.
        val _tmp: Int = if (entity.edited) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.hidden) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        // uses is an Int widened to Long for binding, so any Int value fits without loss.
        statement.bindLong(11, entity.uses.toLong())
        statement.bindLong(12, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<TemplateGroupEntity>() {
      // Used only after the insert hits a conflict; the twelve SET placeholders mirror the insert
      // order, and a thirteenth placeholder feeds the WHERE clause.
      protected override fun createQuery(): String =
          "UPDATE `template_groups` SET `id` = ?,`built_in_key` = ?,`name` = ?,`name_bn` = ?,`template_ids` = ?,`fu_when` = ?,`fu_note` = ?,`fu_note_bn` = ?,`edited` = ?,`hidden` = ?,`uses` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateGroupEntity) {
        statement.bindText(1, entity.id)
        val _tmpBuiltInKey: String? = entity.builtInKey
        if (_tmpBuiltInKey == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpBuiltInKey)
        }
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.nameBn)
        statement.bindText(5, entity.templateIds)
        statement.bindText(6, entity.followUpWhen)
        statement.bindText(7, entity.followUpNote)
        statement.bindText(8, entity.followUpNoteBn)
        val _tmp: Int = if (entity.edited) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.hidden) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        statement.bindLong(11, entity.uses.toLong())
        statement.bindLong(12, entity.updatedAt)
        // The same id is bound to both SET `id` and WHERE `id`, so the update rewrites the matched
        // row's other columns while its key stays unchanged.
        statement.bindText(13, entity.id)
      }
    })
  }

  /**
   * Runs writable and inside a transaction, so the insert attempt and any fallback update commit
   * or roll back together.
   */
  public override suspend fun upsert(group: TemplateGroupEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __upsertAdapterOfTemplateGroupEntity.upsert(_connection, group)
  }

  /**
   * Emits the full table as a list, newest updated_at first. Rows with equal updated_at values
   * come back in an order SQL leaves unspecified.
   */
  public override fun observeAll(): Flow<List<TemplateGroupEntity>> {
    val _sql: String = "SELECT * FROM template_groups ORDER BY updated_at DESC"
    // The table-name array tells Room which invalidations re-run this block. Writes through the
    // methods below all touch template_groups and therefore trigger a new emission.
    return createFlow(__db, false, arrayOf("template_groups")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name rather than assumed from SELECT *, so a reordered
        // table still maps correctly; a missing column throws instead of silently reading the
        // wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBuiltInKey: Int = getColumnIndexOrThrow(_stmt, "built_in_key")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfNameBn: Int = getColumnIndexOrThrow(_stmt, "name_bn")
        val _columnIndexOfTemplateIds: Int = getColumnIndexOrThrow(_stmt, "template_ids")
        val _columnIndexOfFollowUpWhen: Int = getColumnIndexOrThrow(_stmt, "fu_when")
        val _columnIndexOfFollowUpNote: Int = getColumnIndexOrThrow(_stmt, "fu_note")
        val _columnIndexOfFollowUpNoteBn: Int = getColumnIndexOrThrow(_stmt, "fu_note_bn")
        val _columnIndexOfEdited: Int = getColumnIndexOrThrow(_stmt, "edited")
        val _columnIndexOfHidden: Int = getColumnIndexOrThrow(_stmt, "hidden")
        val _columnIndexOfUses: Int = getColumnIndexOrThrow(_stmt, "uses")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<TemplateGroupEntity> = mutableListOf()
        // step() returns false once rows run out, so an empty table yields an empty list, never
        // null.
        while (_stmt.step()) {
          val _item: TemplateGroupEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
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
          val _tmpTemplateIds: String
          _tmpTemplateIds = _stmt.getText(_columnIndexOfTemplateIds)
          val _tmpFollowUpWhen: String
          _tmpFollowUpWhen = _stmt.getText(_columnIndexOfFollowUpWhen)
          val _tmpFollowUpNote: String
          _tmpFollowUpNote = _stmt.getText(_columnIndexOfFollowUpNote)
          val _tmpFollowUpNoteBn: String
          _tmpFollowUpNoteBn = _stmt.getText(_columnIndexOfFollowUpNoteBn)
          val _tmpEdited: Boolean
          val _tmp: Int
          // The stored integer is narrowed to Int before the zero test. A stored 1 gives true and
          // 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfEdited).toInt()
          _tmpEdited = _tmp != 0
          val _tmpHidden: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHidden).toInt()
          _tmpHidden = _tmp_1 != 0
          val _tmpUses: Int
          // Narrowing with toInt keeps only the low 32 bits, so a stored count above Int.MAX_VALUE
          // would come back wrapped.
          _tmpUses = _stmt.getLong(_columnIndexOfUses).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              TemplateGroupEntity(_tmpId,_tmpBuiltInKey,_tmpName,_tmpNameBn,_tmpTemplateIds,_tmpFollowUpWhen,_tmpFollowUpNote,_tmpFollowUpNoteBn,_tmpEdited,_tmpHidden,_tmpUses,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a getText or column lookup throws
        // partway through mapping.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first row whose built_in_key equals key, or null when none does. LIMIT 1 picks the
   * first row if several share a key. Rows with a NULL built_in_key never match, because `= ?` is
   * never true for NULL.
   */
  public override suspend fun findByBuiltInKey(key: String): TemplateGroupEntity? {
    val _sql: String = "SELECT * FROM template_groups WHERE built_in_key = ? LIMIT 1"
    // Read-only and outside a transaction, unlike the write methods, which pass false and true.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBuiltInKey: Int = getColumnIndexOrThrow(_stmt, "built_in_key")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfNameBn: Int = getColumnIndexOrThrow(_stmt, "name_bn")
        val _columnIndexOfTemplateIds: Int = getColumnIndexOrThrow(_stmt, "template_ids")
        val _columnIndexOfFollowUpWhen: Int = getColumnIndexOrThrow(_stmt, "fu_when")
        val _columnIndexOfFollowUpNote: Int = getColumnIndexOrThrow(_stmt, "fu_note")
        val _columnIndexOfFollowUpNoteBn: Int = getColumnIndexOrThrow(_stmt, "fu_note_bn")
        val _columnIndexOfEdited: Int = getColumnIndexOrThrow(_stmt, "edited")
        val _columnIndexOfHidden: Int = getColumnIndexOrThrow(_stmt, "hidden")
        val _columnIndexOfUses: Int = getColumnIndexOrThrow(_stmt, "uses")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: TemplateGroupEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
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
          val _tmpTemplateIds: String
          _tmpTemplateIds = _stmt.getText(_columnIndexOfTemplateIds)
          val _tmpFollowUpWhen: String
          _tmpFollowUpWhen = _stmt.getText(_columnIndexOfFollowUpWhen)
          val _tmpFollowUpNote: String
          _tmpFollowUpNote = _stmt.getText(_columnIndexOfFollowUpNote)
          val _tmpFollowUpNoteBn: String
          _tmpFollowUpNoteBn = _stmt.getText(_columnIndexOfFollowUpNoteBn)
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
          _result =
              TemplateGroupEntity(_tmpId,_tmpBuiltInKey,_tmpName,_tmpNameBn,_tmpTemplateIds,_tmpFollowUpWhen,_tmpFollowUpNote,_tmpFollowUpNoteBn,_tmpEdited,_tmpHidden,_tmpUses,_tmpUpdatedAt)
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
   * Deleting an id that does not exist changes nothing and raises no error.
   */
  public override suspend fun deleteById(id: String) {
    val _sql: String = "DELETE FROM template_groups WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // The result of step() is ignored; for a DELETE it only runs the statement.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row with this built_in_key, not just one, since no LIMIT is applied.
   */
  public override suspend fun deleteByBuiltInKey(key: String) {
    val _sql: String = "DELETE FROM template_groups WHERE built_in_key = ?"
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
   * The increment is done inside SQL, so the current count is never read into Kotlin and written
   * back. If no row has this id, nothing changes. For example, a row with uses = 4 becomes 5 after
   * one call.
   */
  public override suspend fun bumpUses(id: String) {
    val _sql: String = "UPDATE template_groups SET uses = uses + 1 WHERE id = ?"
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
   * Empties the table in one statement. Observers of observeAll then receive an empty list.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM template_groups"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports no type converters, because every column maps directly to text or integer as the bind
   * and read code shows.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
