/*
 * Serializable key and label for one specialty; both fields may be absent from the decoded JSON.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

@Serializable
data class SpecialtyDto(
    val key: String = "",
    val label: String = "",
)
