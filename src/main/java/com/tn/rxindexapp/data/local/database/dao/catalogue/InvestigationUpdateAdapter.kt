/*
 * Overwrites the investigations row matching an entity's id. It sets all twelve columns in the
 * same order as InvestigationInsertAdapter, then binds id in slot 13 for the WHERE clause. A null
 * short_name, specimen or canonical_uuid clears that column in the stored row.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationEntity

class InvestigationUpdateAdapter : EntityDeleteOrUpdateAdapter<InvestigationEntity>() {

  protected override fun createQuery(): String =
      "UPDATE `investigations` SET `id` = ?,`slug` = ?,`name` = ?,`short_name` = ?,`aliases` = ?,`category_uuid` = ?,`specimen` = ?,`specialty_tags` = ?,`popularity` = ?,`canonical_uuid` = ?,`status` = ?,`row_version` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: InvestigationEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.slug)
    statement.bindText(3, entity.name)
    val _tmpShort_name: String? = entity.short_name
    if (_tmpShort_name == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpShort_name)
    }
    statement.bindText(5, entity.aliases)
    statement.bindText(6, entity.category_uuid)
    val _tmpSpecimen: String? = entity.specimen
    if (_tmpSpecimen == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpSpecimen)
    }
    statement.bindText(8, entity.specialty_tags)
    statement.bindLong(9, entity.popularity.toLong())
    // Writing NULL here removes any canonical_uuid the row held before.
    val _tmpCanonical_uuid: String? = entity.canonical_uuid
    if (_tmpCanonical_uuid == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpCanonical_uuid)
    }
    statement.bindText(11, entity.status)
    statement.bindLong(12, entity.row_version)
    // Slot 13 is the WHERE id; slot 1 writes the same value, so the key does not change.
    statement.bindText(13, entity.id)
  }
}
