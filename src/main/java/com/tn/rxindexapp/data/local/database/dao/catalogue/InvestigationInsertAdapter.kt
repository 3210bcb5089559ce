/*
 * Inserts one InvestigationEntity into investigations across twelve columns bound by position.
 * short_name, specimen and canonical_uuid are nullable and become SQL NULL when absent. aliases
 * and specialty_tags are bound as single text values without a null branch, and popularity is
 * widened to a Long.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationEntity

class InvestigationInsertAdapter : EntityInsertAdapter<InvestigationEntity>() {

  protected override fun createQuery(): String =
      "INSERT INTO `investigations` (`id`,`slug`,`name`,`short_name`,`aliases`,`category_uuid`,`specimen`,`specialty_tags`,`popularity`,`canonical_uuid`,`status`,`row_version`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: InvestigationEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.slug)
    statement.bindText(3, entity.name)
    // The field is read into a local so the null check smart-casts it; bindText does not take
    // null, so a missing value goes through bindNull.
    val _tmpShort_name: String? = entity.short_name
    if (_tmpShort_name == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpShort_name)
    }
    // aliases must be non-null here; it is stored in one text column.
    statement.bindText(5, entity.aliases)
    statement.bindText(6, entity.category_uuid)
    val _tmpSpecimen: String? = entity.specimen
    if (_tmpSpecimen == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpSpecimen)
    }
    statement.bindText(8, entity.specialty_tags)
    // popularity is converted with toLong for bindLong.
    statement.bindLong(9, entity.popularity.toLong())
    val _tmpCanonical_uuid: String? = entity.canonical_uuid
    if (_tmpCanonical_uuid == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpCanonical_uuid)
    }
    statement.bindText(11, entity.status)
    statement.bindLong(12, entity.row_version)
  }
}
