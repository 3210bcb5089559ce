/*
 * Binds a QueueEntryEntity onto a five-column INSERT into queue_entries. The id, payload and
 * visitDate are bound as text with no null branch, while chamberId may be null.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.QueueEntryEntity

class QueueEntryInsertAdapter : EntityInsertAdapter<QueueEntryEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `queue_entries` (`id`,`payload`,`visit_date`,`chamber_id`,`row_version`) VALUES (?,?,?,?,?)"

  override fun bind(statement: SQLiteStatement, entity: QueueEntryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.payload)
    statement.bindText(3, entity.visitDate)
    // A null chamberId is stored as NULL, and QueueDao.forDay matches such rows through its IS
    // comparison.
    val _tmpChamberId: String? = entity.chamberId
    if (_tmpChamberId == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpChamberId)
    }
    statement.bindLong(5, entity.rowVersion)
  }
}
