/*
 * Serializable request payload wrapping a single list of manufacturer UUID strings.
 */
package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

@Serializable
data class PreferredManufacturersRequest(
    val manufacturerUuids: List<String>,
)
