/*
 * Serializable request body that carries a single required chamber id.
 */
package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

@Serializable
data class ActiveChamberRequest(
    val chamberId: String,
)
