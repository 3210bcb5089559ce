/*
 * Inserts one InvestigationCategoryEntity into investigation_categories. bind fills the six
 * placeholders by position, and none of the fields is nullable.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationCategoryEntity

class InvestigationCategoryInsertAdapter : EntityInsertAdapter<InvestigationCategoryEntity>() {

  protected override fun createQuery(): String =
      "INSERT INTO `investigation_categories` (`id`,`slug`,`name`,`sort_order`,`status`,`row_version`) VALUES (?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: InvestigationCategoryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.slug)
    statement.bindText(3, entity.name)
    // sort_order is widened with toLong because bindLong takes only a Long.
    statement.bindLong(4, entity.sort_order.toLong())
    statement.bindText(5, entity.status)
    statement.bindLong(6, entity.row_version)
  }
}
