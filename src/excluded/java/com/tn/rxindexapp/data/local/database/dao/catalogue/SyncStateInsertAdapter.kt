/*
 * Writes one SyncStateEntity as a new sync_state row: the Room insert adapter runs createQuery's
 * SQL and calls bind for each entity, which fills the five placeholders in column order.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.SyncStateEntity

class SyncStateInsertAdapter : EntityInsertAdapter<SyncStateEntity>() {

  protected override fun createQuery(): String =
      "INSERT INTO `sync_state` (`id`,`db_version`,`cursor`,`tier`,`profile_complete`) VALUES (?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SyncStateEntity) {
    // id goes through toLong because bindLong takes only a Long.
    statement.bindLong(1, entity.id.toLong())
    statement.bindLong(2, entity.db_version)
    val _tmpCursor: String? = entity.cursor
    if (_tmpCursor == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpCursor)
    }
    val _tmpTier: String? = entity.tier
    if (_tmpTier == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpTier)
    }
    // A null profile_complete stays SQL NULL; otherwise true becomes 1 and false becomes 0.
    val _tmp: Int? = entity.profile_complete?.let { if (it) 1 else 0 }
    if (_tmp == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, _tmp.toLong())
    }
  }
}
