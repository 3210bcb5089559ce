package com.tn.rxindexapp.data.remote.sync

import kotlinx.serialization.Serializable

/**
 * Only generic is required; other fields decode as null or empty when absent.
 */
@Serializable
data class GenericDetailsDto(
    val tier: String? = null,
    val profileComplete: Boolean? = null,
    val generic: GenericDetailsFieldsDto,
    // indication_ids arrives as a JSON array of strings.
    val indication_ids: List<String> = emptyList(),
    val brands: List<BrandDetailsDto> = emptyList(),
)
