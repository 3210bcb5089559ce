/*
 * Serializable manufacturer record; its row_version goes through FlexibleLongSerializer rather
 * than the default Long decoder.
 */
package com.tn.rxindexapp.data.remote.sync

import kotlinx.serialization.Serializable

@Serializable
data class ManufacturerDto(
    val id: String,
    val name: String,
    val status: String,
    @Serializable(with = FlexibleLongSerializer::class)
    val row_version: Long
)
