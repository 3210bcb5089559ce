package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

/**
 * Only phone is required; id, name, chamberId and canCollectFees default to null.
 */
@Serializable
data class AssistantCreateRequest(
    val id: String? = null,
    val name: String? = null,
    val phone: String,
    val chamberId: String? = null,
    val canCollectFees: Boolean? = null,
)
