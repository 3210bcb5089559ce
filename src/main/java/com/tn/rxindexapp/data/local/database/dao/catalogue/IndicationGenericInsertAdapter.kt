/*
 * Inserts one indication_generics row linking an indication_uuid to a generic_uuid, along with
 * status and row_version. None of the four values is nullable, so bind has no NULL branches.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationGenericEntity

class IndicationGenericInsertAdapter : EntityInsertAdapter<IndicationGenericEntity>() {

  protected override fun createQuery(): String =
      "INSERT INTO `indication_generics` (`indication_uuid`,`generic_uuid`,`status`,`row_version`) VALUES (?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: IndicationGenericEntity) {
    statement.bindText(1, entity.indication_uuid)
    statement.bindText(2, entity.generic_uuid)
    statement.bindText(3, entity.status)
    // row_version is passed to bindLong directly, so it is a Long.
    statement.bindLong(4, entity.row_version)
  }
}
