/*
 * Describes one brand record for kotlinx.serialization, with row_version read through
 * FlexibleLongSerializer.
 */
package com.tn.rxindexapp.data.remote.sync

import kotlinx.serialization.Serializable

/**
 * Snake_case names serve as the serialized keys, and omitted optional keys decode as null, or 0
 * for popularity.
 */
@Serializable
data class BrandDto(
    val id: String,
    val slug: String,
    val name: String,
    val dosage_form: String? = null,
    val strength: String? = null,
    val pack_size: String? = null,
    val price: String? = null,
    val popularity: Int = 0,
    val generic_uuid: String,
    val manufacturer_uuid: String? = null,
    val status: String,
    @Serializable(with = FlexibleLongSerializer::class)
    val row_version: Long,
)
