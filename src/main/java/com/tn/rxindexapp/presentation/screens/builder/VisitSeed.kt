package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.Patient
import com.tn.rxindexapp.domain.model.Vitals

/**
 * Seed handed to the builder.
 */
data class VisitSeed(
    val queueId: String,
    val patient: Patient,
    val vitals: Vitals,
    val cc: List<String> = emptyList(),  // chief complaint lines
    val oe: List<String> = emptyList(),  // on-exam lines
    val vitalsFrom: String = "",
)
