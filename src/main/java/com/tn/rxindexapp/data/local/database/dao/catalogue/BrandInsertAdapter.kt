/*
 * Inserts one BrandEntity into brands. createQuery names twelve columns with twelve placeholders,
 * and bind fills slots 1 to 12 by position, so the column list and the bind indices must change
 * together. The INSERT has no conflict clause, so a clash with any unique constraint on the table
 * makes it fail rather than replace the row.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.BrandEntity

class BrandInsertAdapter : EntityInsertAdapter<BrandEntity>() {

  protected override fun createQuery(): String =
      "INSERT INTO `brands` (`id`,`slug`,`name`,`dosage_form`,`strength`,`pack_size`,`price`,`popularity`,`generic_uuid`,`manufacturer_uuid`,`status`,`row_version`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: BrandEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.slug)
    statement.bindText(3, entity.name)
    // The field is read once into a local so the null check smart-casts it; bindText needs a
    // non-null String, so null goes through bindNull instead.
    val _tmpDosage_form: String? = entity.dosage_form
    if (_tmpDosage_form == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpDosage_form)
    }
    val _tmpStrength: String? = entity.strength
    if (_tmpStrength == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpStrength)
    }
    val _tmpPack_size: String? = entity.pack_size
    if (_tmpPack_size == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpPack_size)
    }
    // price is bound as text, so the column stores the entity's string exactly as given.
    val _tmpPrice: String? = entity.price
    if (_tmpPrice == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpPrice)
    }
    // popularity is widened with toLong for bindLong.
    statement.bindLong(8, entity.popularity.toLong())
    statement.bindText(9, entity.generic_uuid)
    val _tmpManufacturer_uuid: String? = entity.manufacturer_uuid
    if (_tmpManufacturer_uuid == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpManufacturer_uuid)
    }
    statement.bindText(11, entity.status)
    statement.bindLong(12, entity.row_version)
  }
}
