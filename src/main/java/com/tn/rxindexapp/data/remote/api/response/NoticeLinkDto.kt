/*
 * Serializable label and url pair; either field missing from the input decodes as an empty string.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

@Serializable
data class NoticeLinkDto(
    val label: String = "",
    val url: String = "",
)
