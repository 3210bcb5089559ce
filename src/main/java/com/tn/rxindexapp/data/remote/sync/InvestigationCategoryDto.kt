/*
 * Holds one investigation category record from sync data, with row_version decoded through
 * FlexibleLongSerializer.
 */
package com.tn.rxindexapp.data.remote.sync

import kotlinx.serialization.Serializable

/**
 * A missing sort_order decodes as 0, but every other field has no default and must be present.
 */
@Serializable
data class InvestigationCategoryDto(
    val id: String,
    val slug: String,
    val name: String,
    val sort_order: Int = 0,
    val status: String,
    @Serializable(with = FlexibleLongSerializer::class)
    val row_version: Long,
)
