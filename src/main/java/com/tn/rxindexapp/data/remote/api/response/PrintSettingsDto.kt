package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/** Print-settings DTO; every field falls back to its default when absent. */
@Serializable
data class PrintSettingsDto(
    val headerOn: Boolean   = true,
    val footerOn: Boolean   = true,
    val topSpace: String    = "M",
    val bottomSpace: String = "M",
    val paperSize: String   = "A4"
)
