/*
 * Overwrites the brands row whose id matches a BrandEntity, setting every column. bind fills slots
 * 1 to 12 in the same order as BrandInsertAdapter, then slot 13 for the WHERE clause. Both
 * adapters must keep one column order, or values would land in the wrong columns. If no row
 * matches, nothing changes.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.BrandEntity

class BrandUpdateAdapter : EntityDeleteOrUpdateAdapter<BrandEntity>() {

  protected override fun createQuery(): String =
      "UPDATE `brands` SET `id` = ?,`slug` = ?,`name` = ?,`dosage_form` = ?,`strength` = ?,`pack_size` = ?,`price` = ?,`popularity` = ?,`generic_uuid` = ?,`manufacturer_uuid` = ?,`status` = ?,`row_version` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: BrandEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.slug)
    statement.bindText(3, entity.name)
    // Every column is set, so a null field here writes NULL and clears any value the row held
    // before.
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
    val _tmpPrice: String? = entity.price
    if (_tmpPrice == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpPrice)
    }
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
    // Slot 13 is the WHERE id; slot 1 sets id to this same value, so the key stays unchanged.
    statement.bindText(13, entity.id)
  }
}
