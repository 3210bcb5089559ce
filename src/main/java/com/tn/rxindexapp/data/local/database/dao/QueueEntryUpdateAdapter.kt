/*
 * Binds a QueueEntryEntity onto an UPDATE of the queue_entries row with the same id. It rewrites
 * every column, in the same order the insert adapter uses.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.QueueEntryEntity

class QueueEntryUpdateAdapter : EntityDeleteOrUpdateAdapter<QueueEntryEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `queue_entries` SET `id` = ?,`payload` = ?,`visit_date` = ?,`chamber_id` = ?,`row_version` = ? WHERE `id` = ?"

  override fun bind(statement: SQLiteStatement, entity: QueueEntryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.payload)
    statement.bindText(3, entity.visitDate)
    val _tmpChamberId: String? = entity.chamberId
    if (_tmpChamberId == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpChamberId)
    }
    statement.bindLong(5, entity.rowVersion)
    // The sixth placeholder is the WHERE key. If no row has this id, the UPDATE changes zero rows
    // and raises no error.
    statement.bindText(6, entity.id)
  }
}
