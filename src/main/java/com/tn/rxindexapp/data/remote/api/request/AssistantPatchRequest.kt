package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

/** All fields optional. */
@Serializable
data class AssistantPatchRequest(
    val name: String? = null,
    val phone: String? = null,
    val chamberId: String? = null,
    val canCollectFees: Boolean? = null,
    val accountStatus: String? = null,
)
