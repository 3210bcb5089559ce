/*
 * Serializable list of manufacturer UUIDs with an optional update value; missing fields decode to
 * an empty list and null.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

@Serializable
data class PreferredManufacturersDto(
    val manufacturerUuids: List<String> = emptyList(),
    val updatedAt: Long? = null,
)
