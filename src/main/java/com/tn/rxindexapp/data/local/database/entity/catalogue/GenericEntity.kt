package com.tn.rxindexapp.data.local.database.entity.catalogue

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity for the `generics` table.
 *
 * The monograph text columns are nullable.
 */
@Entity(tableName = "generics")
data class GenericEntity(
    @PrimaryKey
    val id: String,

    val slug: String,
    val name: String,

    val indications: String?,

    @ColumnInfo(name = "adult_dose")
    val adult_dose: String?,

    @ColumnInfo(name = "child_dose")
    val child_dose: String?,

    @ColumnInfo(name = "renal_dose")
    val renal_dose: String?,

    val administration: String?,
    val contraindications: String?,
    val precautions: String?,

    @ColumnInfo(name = "pregnancy_lactation")
    val pregnancy_lactation: String?,

    val interactions: String?,

    @ColumnInfo(name = "adverse_effects")
    val adverse_effects: String?,

    @ColumnInfo(name = "mechanism_of_action")
    val mechanism_of_action: String?,

    val popularity: Int,
    val status: String,

    @ColumnInfo(name = "row_version")
    val row_version: Long
)
