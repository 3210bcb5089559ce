/*
 * Overwrites the manufacturers row matching an entity's id. bind sets all four columns, then binds
 * id in slot 5 for the WHERE clause.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.ManufacturerEntity

class ManufacturerUpdateAdapter : EntityDeleteOrUpdateAdapter<ManufacturerEntity>() {

  protected override fun createQuery(): String =
      "UPDATE `manufacturers` SET `id` = ?,`name` = ?,`status` = ?,`row_version` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: ManufacturerEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.status)
    statement.bindLong(4, entity.row_version)
    // Slot 5 repeats slot 1's id, so the update can never move the row to another key.
    statement.bindText(5, entity.id)
  }
}
