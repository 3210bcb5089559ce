package com.tn.rxindexapp.data.remote.sync

import kotlinx.serialization.Serializable

/**
 * Answer of `GET catalogue/version`: the server's catalogue version, the doctor's tier and whether
 * the profile is complete. A missing tier or profileComplete decodes as null ("the server didn't
 * say").
 */
@Serializable
data class CatalogueVersionDto(
    val version: Long,
    val tier: String? = null,
    val profileComplete: Boolean? = null,
)
