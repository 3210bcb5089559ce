/*
 * Overwrites the generics row whose id matches a GenericEntity. It sets all seventeen columns in
 * the same order as GenericInsertAdapter, then binds id once more as slot 18 for the WHERE clause.
 * Because every nullable text field is written, a null in the entity clears that column in the
 * stored row. If no row has that id, the UPDATE changes zero rows and raises no error.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericEntity

class GenericUpdateAdapter : EntityDeleteOrUpdateAdapter<GenericEntity>() {

  protected override fun createQuery(): String =
      "UPDATE `generics` SET `id` = ?,`slug` = ?,`name` = ?,`indications` = ?,`adult_dose` = ?,`child_dose` = ?,`renal_dose` = ?,`administration` = ?,`contraindications` = ?,`precautions` = ?,`pregnancy_lactation` = ?,`interactions` = ?,`adverse_effects` = ?,`mechanism_of_action` = ?,`popularity` = ?,`status` = ?,`row_version` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: GenericEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.slug)
    statement.bindText(3, entity.name)
    // Slots 4 to 14 repeat the insert adapter's null handling, so both adapters must keep the same
    // column-to-slot mapping.
    val _tmpIndications: String? = entity.indications
    if (_tmpIndications == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpIndications)
    }
    val _tmpAdult_dose: String? = entity.adult_dose
    if (_tmpAdult_dose == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpAdult_dose)
    }
    val _tmpChild_dose: String? = entity.child_dose
    if (_tmpChild_dose == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpChild_dose)
    }
    val _tmpRenal_dose: String? = entity.renal_dose
    if (_tmpRenal_dose == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpRenal_dose)
    }
    val _tmpAdministration: String? = entity.administration
    if (_tmpAdministration == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpAdministration)
    }
    val _tmpContraindications: String? = entity.contraindications
    if (_tmpContraindications == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpContraindications)
    }
    val _tmpPrecautions: String? = entity.precautions
    if (_tmpPrecautions == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpPrecautions)
    }
    val _tmpPregnancy_lactation: String? = entity.pregnancy_lactation
    if (_tmpPregnancy_lactation == null) {
      statement.bindNull(11)
    } else {
      statement.bindText(11, _tmpPregnancy_lactation)
    }
    val _tmpInteractions: String? = entity.interactions
    if (_tmpInteractions == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpInteractions)
    }
    val _tmpAdverse_effects: String? = entity.adverse_effects
    if (_tmpAdverse_effects == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, _tmpAdverse_effects)
    }
    val _tmpMechanism_of_action: String? = entity.mechanism_of_action
    if (_tmpMechanism_of_action == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpMechanism_of_action)
    }
    // popularity is widened with toLong; row_version two lines down is already a Long.
    statement.bindLong(15, entity.popularity.toLong())
    statement.bindText(16, entity.status)
    statement.bindLong(17, entity.row_version)
    // Slot 18 is the WHERE id; slot 1 writes the same value, so the row keeps its key.
    statement.bindText(18, entity.id)
  }
}
