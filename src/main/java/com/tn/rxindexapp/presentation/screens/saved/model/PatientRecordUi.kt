/*
 * Immutable display data for one patient record, every field a preformatted string.
 */
package com.tn.rxindexapp.presentation.screens.saved.model

data class PatientRecordUi(
    val prescriptionId: String,
    val patientName: String,
    val initials: String,
    val shortId: String,
    val recordDate: String
)
