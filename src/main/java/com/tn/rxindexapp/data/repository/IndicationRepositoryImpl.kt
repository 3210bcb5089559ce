/*
 * Maps catalogue DAO rows into domain models for indication screens: two flows re-map each list
 * the DAO emits, and two suspend lookups pass DAO results through unchanged.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.catalogue.BrandWithNames
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueDao
import com.tn.rxindexapp.domain.model.IndicationSummary
import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.domain.repository.IndicationRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Indications and their brands, read from the local catalogue.
 */
class IndicationRepositoryImpl(
    private val catalogueDao: CatalogueDao,
) : IndicationRepository {

    /**
     * Each row's id, name, slug and generic_count go positionally into IndicationSummary, so their
     * order must match its constructor.
     */
    override fun observeIndications(): Flow<List<IndicationSummary>> =
        catalogueDao.observeIndications().map { rows ->
            rows.map { IndicationSummary(it.id, it.name, it.slug, it.generic_count) }
        }

    override fun observeBrandsForIndication(indicationId: String): Flow<List<Medicine>> =
        catalogueDao.observeBrandsForIndication(indicationId).map { rows -> rows.map { it.toDomain() } }

    /**
     * A nullable result from the DAO is returned as is, with no default applied.
     */
    override suspend fun indicationName(indicationId: String): String? =
        catalogueDao.indicationName(indicationId)

    override suspend fun genericNamesForIndication(indicationId: String): List<String> =
        catalogueDao.genericNamesForIndication(indicationId)
}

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
    name = name,
    genericName = generic_name,
    manufacturer = manufacturer_name,
    form = dosage_form,
    strength = strength
)
