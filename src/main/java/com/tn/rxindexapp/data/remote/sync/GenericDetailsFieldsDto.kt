package com.tn.rxindexapp.data.remote.sync

import kotlinx.serialization.Serializable

/**
 * Download DTO for the clinical text fields of a generic's details.
 * All text fields are optional and default to null when absent.
 */
@Serializable
data class GenericDetailsFieldsDto(
    val id: String,
    @Serializable(with = FlexibleLongSerializer::class) val row_version: Long,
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
)
