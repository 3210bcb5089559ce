/*
 * Overwrites the indications row matching an entity's id. bind sets all five columns in insert
 * order, then binds id for the WHERE clause.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationEntity

class IndicationUpdateAdapter : EntityDeleteOrUpdateAdapter<IndicationEntity>() {

  protected override fun createQuery(): String =
      "UPDATE `indications` SET `id` = ?,`slug` = ?,`name` = ?,`status` = ?,`row_version` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: IndicationEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.slug)
    statement.bindText(3, entity.name)
    statement.bindText(4, entity.status)
    statement.bindLong(5, entity.row_version)
    // Slot 6 is the WHERE id; slot 1 writes that same id back, so the key stays as is.
    statement.bindText(6, entity.id)
  }
}
