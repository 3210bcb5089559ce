/*
 * Holds the builder screen's input as one immutable value: patient details, clinical data, a
 * bengali flag and the chosen medicines.
 */
package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.AgeUnit
import com.tn.rxindexapp.domain.model.Clinical
import com.tn.rxindexapp.domain.model.Gender
import com.tn.rxindexapp.domain.model.PrescriptionItem

/**
 * Age and weight are held as strings, not numbers, and every field has a default, so
 * BuilderState() is an empty form with no medicines.
 */
data class BuilderState(
    val patientName: String = "",
    val age: String = "",
    val ageUnit: AgeUnit = AgeUnit.YEARS,
    val gender: Gender = Gender.MALE,
    val weight: String = "",
    val allergies: String = "",
    val clinical: Clinical = Clinical(),
    val bengali: Boolean = false,
    val medicines: List<PrescriptionItem> = emptyList(),
)
