package com.tn.rxindexapp.presentation.screens.prescriptions

import com.tn.rxindexapp.domain.model.Prescription
import com.tn.rxindexapp.domain.model.search.PrescriptionSummary

/** Maps a full prescription to the compact row shown in search results; diagnoses are joined with " · ". */
internal fun Prescription.toSummary(): PrescriptionSummary = PrescriptionSummary(
    id,
    serial,
    patient.fullName,
    patient.age,
    patient.ageUnit,
    patient.gender,
    clinical.dx.joinToString(" \u00b7 "),
    medicines.size,
    createdAt,
)
