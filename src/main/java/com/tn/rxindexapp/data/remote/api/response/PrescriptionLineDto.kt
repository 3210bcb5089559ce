/*
 * Carries one prescription line decoded by kotlinx.serialization; every field is nullable.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so JSON missing any key still decodes rather than throwing.
 */
@Serializable
data class PrescriptionLineDto(
    val brandUuid: String? = null,
    val medicineRequestId: String? = null,
    val name: String? = null,
    val dose: String? = null,
    val timing: String? = null,
    val duration: String? = null,
    val durationDays: Int? = null,
    val note: String? = null,
)
