/*
 * Binds a SyncStateEntity into a plain INSERT on sync_state. The nullable cursor, tier and
 * profile_complete fields become SQL NULL when they are absent.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.SyncStateEntity

internal class SyncStateInsertAdapter : EntityInsertAdapter<SyncStateEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `sync_state` (`id`,`db_version`,`cursor`,`tier`,`profile_complete`) VALUES (?,?,?,?,?)"

  /**
   * Parameter order follows the column list in createQuery, and the integer id is widened to a
   * long.
   */
  protected override fun bind(statement: SQLiteStatement, entity: SyncStateEntity) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindLong(2, entity.db_version)
    val _tmpcursor: String? = entity.cursor
    // A null cursor is bound as NULL and never as empty text.
    if (_tmpcursor == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpcursor)
    }
    val _tmptier: String? = entity.tier
    if (_tmptier == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmptier)
    }
    val _tmp: Boolean? = entity.profile_complete
    // Stores true as 1 and false as 0, and keeps null as NULL, so the column can hold three
    // states.
    val _tmp_1: Int? = _tmp?.let { if (it) 1 else 0 }
    if (_tmp_1 == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, _tmp_1.toLong())
    }
  }
}
