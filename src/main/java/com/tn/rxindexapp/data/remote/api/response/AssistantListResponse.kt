/*
 * Deserializes a response whose assistant entries sit under a data field.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * A missing data key decodes to an empty list, not null.
 */
@Serializable
data class AssistantListResponse(
    val data: List<AssistantDto> = emptyList(),
)
