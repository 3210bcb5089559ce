package com.tn.rxindexapp.domain.model.search

/**
 * One patient's matched visits: the **head** prescription plus its matched [visits], grouped
 * under [patientKey].
 */
data class PatientRun(
    val patientKey: String,
    val head: PrescriptionMatch,
    val visits: List<PrescriptionMatch>,
)
