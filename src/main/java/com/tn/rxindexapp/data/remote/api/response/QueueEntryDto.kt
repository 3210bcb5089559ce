/*
 * Holds one queue entry as decoded from a remote API response, with patient details, visit data,
 * nested vitals, status and timestamps.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode JSON that omits any field:
 * text becomes empty, optional values null, urgent false and rowVersion 0.
 */
@Serializable
data class QueueEntryDto(
    val id: String = "",
    val token: Int? = null,
    val name: String = "",
    val age: Int? = null,
    val ageUnit: String? = null,
    val sex: String? = null,
    val phone: String? = null,
    val visitType: String? = null,
    val urgent: Boolean = false,
    val vitals: QueueVitalsDto? = null,
    val notes: String? = null,
    val chamberId: String? = null,
    val visitDate: String? = null,
    val status: String? = null,
    val patientId: String? = null,
    val createdAt: Long? = null,
    val updatedAt: Long? = null,
    val checkedInAt: Long? = null,
    val calledAt: Long? = null,
    val completedAt: Long? = null,
    val rowVersion: Long = 0L,
)
