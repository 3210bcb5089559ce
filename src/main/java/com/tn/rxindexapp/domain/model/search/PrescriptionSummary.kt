package com.tn.rxindexapp.domain.model.search

import com.tn.rxindexapp.domain.model.AgeUnit
import com.tn.rxindexapp.domain.model.Gender

/**
 * Compact search projection of a saved prescription — what the
 * search engine ranks.
 */
data class PrescriptionSummary(
    val id: String,
    /** Null for rows without a serial. */
    val serial: String?,
    val patientName: String,
    val age: Int? = null,
    val ageUnit: AgeUnit = AgeUnit.YEARS,
    val gender: Gender = Gender.NOT_SPECIFIED,
    val diagnosis: String = "",
    val medicineCount: Int = 0,
    /** Creation time; newer rows rank first within a band. */
    val createdAt: Long = 0,
)
