/*
 * Binds a PrescriptionEntity into a plain INSERT on prescriptions, with one placeholder for each
 * column in the order the statement declares them.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.PrescriptionEntity

internal class PrescriptionInsertAdapter : EntityInsertAdapter<PrescriptionEntity>() {
  /**
   * With no conflict clause, a constraint violation makes SQLite abort the statement rather than
   * replace the row.
   */
  protected override fun createQuery(): String =
      "INSERT INTO `prescriptions` (`id`,`updated_at`,`payload`,`row_version`,`dirty`,`deleted`,`local_only`) VALUES (?,?,?,?,?,?,?)"

  /**
   * The boolean flags are stored as 1 or 0, which matches the local_only = 1 and dirty = 1 tests
   * in the DAO queries.
   */
  protected override fun bind(statement: SQLiteStatement, entity: PrescriptionEntity) {
    statement.bindText(1, entity.id)
    statement.bindLong(2, entity.updatedAt)
    statement.bindText(3, entity.payload)
    statement.bindLong(4, entity.rowVersion)
    val _tmp: Int = if (entity.dirty) 1 else 0
    statement.bindLong(5, _tmp.toLong())
    val _tmp_1: Int = if (entity.deleted) 1 else 0
    statement.bindLong(6, _tmp_1.toLong())
    val _tmp_2: Int = if (entity.localOnly) 1 else 0
    statement.bindLong(7, _tmp_2.toLong())
  }
}
