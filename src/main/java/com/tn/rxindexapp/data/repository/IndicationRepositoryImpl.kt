package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.catalogue.BrandWithNames
import com.tn.rxindexapp.domain.model.Medicine

/**
 * Mapper extension function.
 *
 * **Pattern**: Decouples domain models from data layer implementation.
 *
 * @receiver [BrandWithNames] Data transfer object
 * @return [Medicine] domain model
 */
private fun BrandWithNames.toDomain(): Medicine = Medicine(
    id = id,
    brandName = name,
    genericName = generic_name,
    manufacturer = manufacturer_name,
    dosageForm = dosage_form,
    strength = strength
)
