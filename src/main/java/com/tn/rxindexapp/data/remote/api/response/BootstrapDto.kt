package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * Bootstrap envelope. All fields are optional and default to null.
 */
@Serializable
data class BootstrapDto(
    val profile: DoctorProfileDto? = null,
    val printSettings: PrintSettingsDto? = null,
    val preferredManufacturers: PreferredManufacturersDto? = null,
    val assistants: List<AssistantDto>? = null,
)
