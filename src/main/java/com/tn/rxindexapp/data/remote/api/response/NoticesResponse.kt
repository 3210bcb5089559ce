/*
 * Serializable NoticeDto list with an optional serverTimeMs; absent fields default to an empty
 * list and null.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

@Serializable
data class NoticesResponse(
    val notices: List<NoticeDto> = emptyList(),
    val serverTimeMs: Long? = null,
)
