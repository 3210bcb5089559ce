/*
 * Display data for one saved prescription: preformatted strings plus an ordered list of tags.
 */
package com.tn.rxindexapp.presentation.screens.saved.model

data class SavedPrescriptionUi(
    val prescriptionId: String,
    val patientName: String,
    val shortId: String,
    val dateLabel: String,
    val tags: List<PrescriptionTag>,
    val drugsSummary: String
)
