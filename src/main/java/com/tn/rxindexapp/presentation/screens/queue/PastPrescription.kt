package com.tn.rxindexapp.presentation.screens.queue

import com.tn.rxindexapp.domain.model.Gender

/** A prior visit for an expanded queue row. [gender] is optional —
 *  [Gender.NOT_SPECIFIED] when none is given. */
data class PastPrescription(
    val id: String,
    val serial: String,
    val date: String,
    val dx: String,          // diagnosis
    val drugs: List<String>, // medication names
    val gender: Gender = Gender.NOT_SPECIFIED,
)
