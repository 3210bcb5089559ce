package com.tn.rxindexapp.data.remote.sync

import kotlinx.serialization.Serializable

/**
 * A therapeutic indication (a clinical problem/syndrome a drug is used for, e.g. "Hypertension").
 */
@Serializable
data class IndicationDto(val id: String, val slug: String, val name: String, val status: String, @Serializable(with = FlexibleLongSerializer::class) val row_version: Long)
