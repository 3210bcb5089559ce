package com.tn.rxindexapp.data.local.database.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A clinical template — one reusable block of canned text ("Viral fever",
 * an OPD advice note, an SOS line), optionally with a medicine set.
 *
 * [medicines] is a small embedded line blob (see [TemplateMedicineCodec]) so
 * one template row carries its medicine set.
 */
@Entity(  tableName = "clinical_templates",
  indices = [Index("section")],
)
data class ClinicalTemplateEntity(
  /** Stable id of the template. */
  @PrimaryKey val id: String,
  /** [TemplateSection] enum name. */
  val section: String,
  /** Built-in provenance key ("fever"), or NULL for an authored template. */
  val builtInKey: String? = null,
  /** Display name. */
  val name: String,
  /** Optional Bengali name ("জ্বর"). */
  val nameBn: String = "",
  /** Template text lines joined by `\n`. */
  val lines: String,
  /** Encoded medicine set — see [TemplateMedicineCodec]. Empty for none. */
  val medicines: String = "",
  /** Doctor has edited this built-in. */
  val edited: Boolean = false,
  /** Doctor has hidden this template from the picker. */
  val hidden: Boolean = false,
  /** How often the doctor has picked this template. */
  val uses: Int = 0,
  /** Epoch-ms of the last change. */
  val updatedAt: Long,
) {
  /**
   * Stored rows are split on this value, so changing it breaks reading rows already saved; a line
   * that itself holds a newline reads back as two lines.
   */
  companion object {
    /** Separator between the entries of [lines]. */
    const val LINE_SEPARATOR = "\n"
  }
}
