package com.tn.rxindexapp.presentation.screens.queue

/** One patient in the doctor's session queue. */
data class QueuePatient(
    val id: String,
    val token: Int,
    val name: String,
    val age: Int,
    val ageUnit: String,
    val sex: String,
    val phone: String,
    val vitals: PatientVitals,
    val complaints: List<String>,
    val status: QueueStatus,
    val urgent: Boolean = false,
    val skipped: Boolean = false,
    val waitMin: Int,
    val sentAgo: String,
    val arrived: Boolean = false,
    val preBooked: Boolean = false,
    val returning: Boolean,
    /** "" when unknown. */
    val visitType: String = "",
    val history: List<PastPrescription>,
)
