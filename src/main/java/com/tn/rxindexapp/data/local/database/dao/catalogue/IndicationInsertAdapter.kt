/*
 * Inserts one IndicationEntity into indications; bind fills the five placeholders in column order,
 * and none of the fields is nullable.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationEntity

class IndicationInsertAdapter : EntityInsertAdapter<IndicationEntity>() {

  protected override fun createQuery(): String =
      "INSERT INTO `indications` (`id`,`slug`,`name`,`status`,`row_version`) VALUES (?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: IndicationEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.slug)
    statement.bindText(3, entity.name)
    statement.bindText(4, entity.status)
    // row_version is already a Long, so it needs no conversion.
    statement.bindLong(5, entity.row_version)
  }
}
