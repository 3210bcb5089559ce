package com.tn.rxindexapp.presentation.screens.builder.components

import com.tn.rxindexapp.domain.model.dosing.DosageUnit
import com.tn.rxindexapp.domain.model.dosing.DoseTiming
import com.tn.rxindexapp.domain.model.dosing.TreatmentDuration

/** A snapshot of the sheet's editable state. */
internal data class DoseDraft(
    val qty: Double, val unit: DosageUnit,
    val customMode: Boolean, val customDose: String,
    val freq: FreqMode, val grid: List<Double>, val times: Int, val hours: Int, val stat: Boolean, val custom: String,
    val timing: DoseTiming?, val timingCustomMode: Boolean, val customTiming: String,
    val durMode: DurMode, val durValue: Int, val durUnit: TreatmentDuration.Unit,
    val note: String,
    /** The follow-up ("then…") sub-course, when adding one. */
    val then: DoseDraft? = null
)
