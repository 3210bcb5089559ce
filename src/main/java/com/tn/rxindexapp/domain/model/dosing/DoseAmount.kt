package com.tn.rxindexapp.domain.model.dosing

import kotlinx.serialization.Serializable

/** Typed dose: a quantity in a dosage unit. */
@Serializable
data class DoseAmount(val quantity: Double, val unit: DosageUnit)
