/*
 * Overwrites a sync_state row from a SyncStateEntity. bind fills the five SET slots in the same
 * order and with the same encodings as SyncStateInsertAdapter, then binds id again for the WHERE
 * clause. If no row has that id, the UPDATE changes zero rows and raises no error.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.SyncStateEntity

class SyncStateUpdateAdapter : EntityDeleteOrUpdateAdapter<SyncStateEntity>() {

  protected override fun createQuery(): String =
      "UPDATE `sync_state` SET `id` = ?,`db_version` = ?,`cursor` = ?,`tier` = ?,`profile_complete` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: SyncStateEntity) {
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
    // This encoding must match the insert adapter (true 1, false 0, null NULL), or the two
    // adapters would store the same entity differently.
    val _tmp: Int? = entity.profile_complete?.let { if (it) 1 else 0 }
    if (_tmp == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, _tmp.toLong())
    }
    // Slot 6 is the WHERE id; slot 1 writes the same value, so this adapter never moves a row to a
    // new id.
    statement.bindLong(6, entity.id.toLong())
  }
}
