/*
 * Holds vital-sign readings as a kotlinx-serializable record; every field defaults to null, so any
 * reading may be absent.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

@Serializable
data class QueueVitalsDto(
    val weightKg: Double? = null,
    val heightCm: Double? = null,
    val bp: String? = null,
    val pulse: Int? = null,
    val temperatureC: Double? = null,
    val spo2: Int? = null,
    val chest: String? = null
)
