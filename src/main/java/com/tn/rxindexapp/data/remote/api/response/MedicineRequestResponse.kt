/*
 * Decodes one medicine request; absent fields default to null or an empty status.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

@Serializable
data class MedicineRequestResponse(
    val id: String? = null,
    val status: String = "",
    val brand: MedicineRequestBrandDto? = null
)
