/*
 * Holds a decoded serial-reservation response; every field has a default, so keys absent from the
 * input still decode.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * Each serials element is decoded through ReservedSerialDtoSerializer rather than a generated
 * serializer.
 */
@Serializable
data class SerialReservationDto(
    val v: Int = 1,
    val serials: List<@Serializable(with = ReservedSerialDtoSerializer::class) ReservedSerialDto> = emptyList(),
    val expiresAt: String? = null,
    val held: Int? = null,
    val cap: Int? = null,
    val reason: String? = null,
)
