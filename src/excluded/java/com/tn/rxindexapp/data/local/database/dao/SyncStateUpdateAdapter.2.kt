/*
 * Binds a SyncStateEntity onto an UPDATE of the sync_state row whose id matches the entity's id,
 * rewriting all five columns. Placeholders 1 to 5 are filled exactly as the insert adapter for
 * this table fills them, and a sixth placeholder holds the WHERE key.
 */
package com.tn.rxindexapp.data.local.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.SyncStateEntity

class SyncStateUpdateAdapter : EntityDeleteOrUpdateAdapter<SyncStateEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `sync_state` SET `id` = ?,`db_version` = ?,`cursor` = ?,`tier` = ?,`profile_complete` = ? WHERE `id` = ?"

  override fun bind(statement: SQLiteStatement, entity: SyncStateEntity) {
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
    val _tmpProfile_complete: Int? = entity.profile_complete?.let { if (it) 1 else 0 }
    if (_tmpProfile_complete == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, _tmpProfile_complete.toLong())
    }
    // Placeholder 6 is the WHERE id. It is the same value bound at 1, so the row keeps its key and
    // only its other columns change.
    statement.bindLong(6, entity.id.toLong())
  }
}
