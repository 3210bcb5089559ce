/*
 * Describes one synced record as kotlinx.serialization decodes it, with optional text sections
 * defaulting to null, popularity to 0, and row_version read through FlexibleLongSerializer.
 */
package com.tn.rxindexapp.data.remote.sync

import kotlinx.serialization.Serializable

/**
 * Property names serve as JSON keys unchanged, and id, slug, name, status and row_version have no
 * defaults, so input missing any of them fails to decode.
 */
@Serializable
data class GenericDto(
    val id: String,
    val slug: String,
    val name: String,
    val indications: String? = null,
    val adult_dose: String? = null,
    val child_dose: String? = null,
    val renal_dose: String? = null,
    val administration: String? = null,
    val contraindications: String? = null,
    val precautions: String? = null,
    val pregnancy_lactation: String? = null,
    val interactions: String? = null,
    val adverse_effects: String? = null,
    val mechanism_of_action: String? = null,
    val popularity: Int = 0,
    val status: String,
    @Serializable(with = FlexibleLongSerializer::class)
    val row_version: Long
)
