/*
 * Describes one brand's synced details as a serializable record keyed by id.
 */
package com.tn.rxindexapp.data.remote.sync

import kotlinx.serialization.Serializable

/**
 * Missing price or pack_size keys decode as null through their defaults.
 */
@Serializable
data class BrandDetailsDto(
    val id: String,
    @Serializable(with = FlexibleLongSerializer::class)
    val row_version: Long,
    val price: String? = null,
    val pack_size: String? = null
)
