package com.tn.rxindexapp.presentation.screens.queue

/**
 * The patient's vitals for the queue's Vitals tab. Every field is
 * nullable, so a missing reading is simply null.
 */
data class PatientVitals(
    val bp: String? = null,
    val weightKg: Int? = null,
    val heightCm: Int? = null,
    val tempF: Double? = null,
    val pulse: Int? = null,
    val spo2: Int? = null,
    val chest: String? = null,
)
