/*
 * Holds one deserialized page of prescriptions; the defaults let missing JSON keys decode as 0,
 * false or an empty list.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

@Serializable
data class PrescriptionSyncPageDto(
    val version: Long = 0,
    val since: Long = 0,
    val hasMore: Boolean = false,
    val prescriptions: List<PrescriptionDto> = emptyList(),
)
