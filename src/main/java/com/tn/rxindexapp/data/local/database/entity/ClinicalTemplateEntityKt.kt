@file:JvmName("ClinicalTemplateEntityKt")

package com.tn.rxindexapp.data.local.database.entity

import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateOrigin
import com.tn.rxindexapp.domain.model.template.TemplateSection

/** Row → domain. Unknown section names map to null rather than crashing. */
fun ClinicalTemplateEntity.toDomain(): ClinicalTemplate? {
  // The match is exact and case-sensitive, so a lowercase variant of a valid name also yields
  // null, which callers must skip.
  val parsedSection = TemplateSection.entries.firstOrNull { it.name == section } ?: return null
  // Blank lines are filtered out, so a round trip drops them: ["a", "", "b"] is stored as "a\n\nb"
  // and read back as ["a", "b"].
  return ClinicalTemplate(
    id = id,
    section = parsedSection,
    name = name,
    nameBn = nameBn,
    lines =
      lines.split(ClinicalTemplateEntity.Companion.LINE_SEPARATOR)
        .filter(String::isNotBlank),
    medicines = TemplateMedicineCodec.decode(medicines),
    origin = if (builtInKey == null) TemplateOrigin.OWN else TemplateOrigin.DEFAULT,
    builtInKey = builtInKey,
    edited = edited,
    hidden = hidden,
    uses = uses,
  )
}

/** Domain → row for persistence. */
fun ClinicalTemplate.toEntity(updatedAt: Long): ClinicalTemplateEntity =
  ClinicalTemplateEntity(
    id = id,
    section = section.name,
    builtInKey = builtInKey,
    name = name,
    nameBn = nameBn,
    lines =
      lines.joinToString(
        ClinicalTemplateEntity.Companion.LINE_SEPARATOR,
      ),
    medicines = TemplateMedicineCodec.encode(medicines),
    edited = edited,
    hidden = hidden,
    uses = uses,
    updatedAt = updatedAt,
  )
