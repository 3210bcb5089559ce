package com.tn.rxindexapp.data.remote.sync

import kotlinx.serialization.Serializable

/**
 * Investigation record received during sync. `aliases` and `specialty_tags` hold JSON array text.
 */
@Serializable
data class InvestigationDto(
    val id: String,
    val slug: String,
    val name: String,
    val short_name: String? = null,
    val aliases: String = "[]",
    val category_uuid: String,
    val specimen: String? = null,
    val specialty_tags: String = "[]",
    val popularity: Int = 0,
    val canonical_uuid: String? = null,
    val status: String,
    @Serializable(with = FlexibleLongSerializer::class)
    val row_version: Long,
)
