/*
 * Carries a reserved serial and its optional expiry, decoded and encoded through
 * ReservedSerialDtoSerializer.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

@Serializable(with = ReservedSerialDtoSerializer::class)
data class ReservedSerialDto(
    val serial: String,
    val expiresAt: String? = null,
)
