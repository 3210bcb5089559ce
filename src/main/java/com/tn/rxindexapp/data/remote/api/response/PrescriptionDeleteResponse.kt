package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/** Result of a prescription delete request. */
@Serializable
data class PrescriptionDeleteResponse(
    val id: String = "",
    val deleted: Boolean = true,
    val rowVersion: Long = 0L
)
