package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * Error body listing the manufacturer IDs that were not valid.
 */
@Serializable
data class PreferredManufacturersErrorDto(
    val invalidIds: List<String> = emptyList()
)
