/*
 * Decodes a specialty list and an other-key string; either field may be absent from the JSON,
 * since both have defaults.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

@Serializable
data class SpecialtiesResponse(
    val data: List<SpecialtyDto> = emptyList(),
    val otherKey: String = "other",
)
