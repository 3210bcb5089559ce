/*
 * Serializable shape of a prescription from the remote API, with patient, clinical data, medicine
 * lines, timestamps, a row version and a deleted flag.
 */
package com.tn.rxindexapp.data.remote.api.response

import com.tn.rxindexapp.domain.model.Clinical
import com.tn.rxindexapp.domain.model.Patient
import kotlinx.serialization.Serializable

/**
 * All fields except id have defaults, so payloads that omit them still decode, with missing
 * numbers becoming 0.
 */
@Serializable
data class PrescriptionDto(
    val id: String,
    val serial: String? = null,
    val chamberId: String? = null,
    val patient: Patient? = null,
    val medicines: List<PrescriptionLineDto> = emptyList(),
    val clinical: Clinical? = null,
    val clinicalNotes: String = "",
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
    val rowVersion: Long = 0L,
    val deleted: Boolean = false,
)
