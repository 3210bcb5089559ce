/*
 * Carries the serializable fields for creating a queue entry; only name is required, and every
 * other field defaults to null.
 */
package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

/**
 * Fields left at their null default may be missing from decoded input, and the Json settings
 * decide whether they are written when encoding.
 */
@Serializable
data class QueueEntryCreateRequest(
    val id: String? = null,
    val name: String,
    val age: Int? = null,
    val ageUnit: String? = null,
    val sex: String? = null,
    val phone: String? = null,
    val visitType: String? = null,
    val urgent: Boolean? = null,
    val notes: String? = null,
    val chamberId: String? = null,
    val visitDate: String? = null,
    val patientId: String? = null
)
