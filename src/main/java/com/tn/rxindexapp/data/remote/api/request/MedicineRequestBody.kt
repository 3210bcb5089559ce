/*
 * Holds optional medicine fields for serialization as a request body; each defaults to null, so
 * callers set only what they need.
 */
package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

/**
 * Property names such as brand_name serve as serialized keys unchanged, since nothing renames
 * them.
 */
@Serializable
data class MedicineRequestBody(
    val id: String? = null,
    val term: String? = null,
    val brand_name: String? = null,
    val generic_name: String? = null,
    val strength: String? = null,
    val dosage_form: String? = null,
    val manufacturer: String? = null,
    val note: String? = null
)
