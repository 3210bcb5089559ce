/*
 * Overwrites the indication_generics row identified by the pair indication_uuid and generic_uuid.
 * bind sets all four columns, then binds both uuids again for the WHERE clause.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationGenericEntity

class IndicationGenericUpdateAdapter : EntityDeleteOrUpdateAdapter<IndicationGenericEntity>() {

  protected override fun createQuery(): String =
      "UPDATE `indication_generics` SET `indication_uuid` = ?,`generic_uuid` = ?,`status` = ?,`row_version` = ? WHERE `indication_uuid` = ? AND `generic_uuid` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: IndicationGenericEntity) {
    statement.bindText(1, entity.indication_uuid)
    statement.bindText(2, entity.generic_uuid)
    statement.bindText(3, entity.status)
    statement.bindLong(4, entity.row_version)
    // Slots 5 and 6 repeat slots 1 and 2, so the update can change only status and row_version,
    // never the pair itself.
    statement.bindText(5, entity.indication_uuid)
    statement.bindText(6, entity.generic_uuid)
  }
}
