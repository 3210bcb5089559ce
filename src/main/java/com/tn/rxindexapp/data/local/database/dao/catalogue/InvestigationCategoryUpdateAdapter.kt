/*
 * Overwrites the investigation_categories row matching an entity's id. bind sets all six columns
 * in the same order as the insert adapter, then binds id again in slot 7 for the WHERE clause.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationCategoryEntity

class InvestigationCategoryUpdateAdapter : EntityDeleteOrUpdateAdapter<InvestigationCategoryEntity>() {

  protected override fun createQuery(): String =
      "UPDATE `investigation_categories` SET `id` = ?,`slug` = ?,`name` = ?,`sort_order` = ?,`status` = ?,`row_version` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: InvestigationCategoryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.slug)
    statement.bindText(3, entity.name)
    // sort_order is converted the same way as on insert, so both adapters store it identically.
    statement.bindLong(4, entity.sort_order.toLong())
    statement.bindText(5, entity.status)
    statement.bindLong(6, entity.row_version)
    statement.bindText(7, entity.id)
  }
}
