/*
 * Holds an optional-field body for changing a queue entry; every property defaults to null, so
 * callers set only the fields they change.
 */
package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

@Serializable
data class QueueEntryPatchRequest(
    val name: String? = null,
    val age: Int? = null,
    val ageUnit: String? = null,
    val sex: String? = null,
    val phone: String? = null,
    val visitType: String? = null,
    val urgent: Boolean? = null,
    val notes: String? = null,
    val patientId: String? = null,
)
