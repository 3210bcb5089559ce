/*
 * Binds a PrescriptionEntity into an UPDATE that rewrites every column of the prescriptions row
 * with the entity's id. If no row has that id, nothing changes and nothing is inserted.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.PrescriptionEntity

internal class PrescriptionUpdateAdapter : EntityDeleteOrUpdateAdapter<PrescriptionEntity>() {
  /**
   * The SET list binds to parameters 1 to 7 and the WHERE id to parameter 8.
   */
  protected override fun createQuery(): String =
      "UPDATE `prescriptions` SET `id` = ?,`updated_at` = ?,`payload` = ?,`row_version` = ?,`dirty` = ?,`deleted` = ?,`local_only` = ? WHERE `id` = ?"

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
    // The WHERE value is the entity's own id, so id is set to the value it already has and only
    // the other columns change.
    statement.bindText(8, entity.id)
  }
}
