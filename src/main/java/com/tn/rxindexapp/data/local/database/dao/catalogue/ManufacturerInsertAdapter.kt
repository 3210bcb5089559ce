/*
 * Inserts one ManufacturerEntity into manufacturers; bind fills the four placeholders in column
 * order, and none of the fields is nullable.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.ManufacturerEntity

class ManufacturerInsertAdapter : EntityInsertAdapter<ManufacturerEntity>() {

  protected override fun createQuery(): String =
      "INSERT INTO `manufacturers` (`id`,`name`,`status`,`row_version`) VALUES (?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ManufacturerEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.status)
    // row_version is already a Long and is bound as is.
    statement.bindLong(4, entity.row_version)
  }
}
