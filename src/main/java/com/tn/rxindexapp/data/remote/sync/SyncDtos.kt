/*
 * Converts each sync DTO into its matching local catalogue entity by passing the fields straight
 * through, with no renaming, defaults or validation; status and row_version are kept exactly as
 * decoded.
 */
package com.tn.rxindexapp.data.remote.sync

import com.tn.rxindexapp.data.local.database.entity.catalogue.BrandEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationGenericEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationCategoryEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.ManufacturerEntity

fun ManufacturerDto.toEntity() = ManufacturerEntity(id, name, status, row_version)

/**
 * Arguments are positional, so their order must match the GenericEntity constructor; swapping two
 * String fields would still compile and put text in the wrong fields.
 */
fun GenericDto.toEntity() = GenericEntity(
    id,
    slug,
    name,
    indications,
    adult_dose,
    child_dose,
    renal_dose,
    administration,
    contraindications,
    precautions,
    pregnancy_lactation,
    interactions,
    adverse_effects,
    mechanism_of_action,
    popularity,
    status,
    row_version
)

/**
 * generic_uuid and manufacturer_uuid are copied as given; nothing here checks that the referenced
 * generic or manufacturer exists.
 */
fun BrandDto.toEntity() = BrandEntity(
    id,
    slug,
    name,
    dosage_form,
    strength,
    pack_size,
    price,
    popularity,
    generic_uuid,
    manufacturer_uuid,
    status,
    row_version
)

fun IndicationDto.toEntity() =
    IndicationEntity(id, slug, name, status, row_version)

/**
 * This link record has no id of its own; only the two uuids, status and row_version are passed.
 */
fun IndicationGenericDto.toEntity() =
    IndicationGenericEntity(indication_uuid, generic_uuid, status, row_version)

fun InvestigationCategoryDto.toEntity() = InvestigationCategoryEntity(
    id,
    slug,
    name,
    sort_order,
    status,
    row_version
)

fun InvestigationDto.toEntity() = InvestigationEntity(
    id,
    slug,
    name,
    short_name,
    aliases,
    category_uuid,
    specimen,
    specialty_tags,
    popularity,
    canonical_uuid,
    status,
    row_version
)
