/*
 * Holds one page of a sync response decoded with kotlinx.serialization: paging fields plus lists
 * of records, each list empty when the payload omits it.
 */
package com.tn.rxindexapp.data.remote.sync

import kotlinx.serialization.Serializable

/**
 * Only version has no default, so decoding fails without it; the snake_case property names must
 * match the payload keys exactly, since no SerialName mapping is given.
 */
@Serializable
data class SyncPageDto(
    val version: Long,
    val since: Long = 0,
    val hasMore: Boolean = false,
    val cursor: String? = null,
    val tier: String? = null,
    val manufacturers: List<ManufacturerDto> = emptyList(),
    val generics: List<GenericDto> = emptyList(),
    val brands: List<BrandDto> = emptyList(),
    val indications: List<IndicationDto> = emptyList(),
    val indication_generics: List<IndicationGenericDto> = emptyList(),
    val investigation_categories: List<InvestigationCategoryDto> = emptyList(),
    val investigations: List<InvestigationDto> = emptyList()
)
