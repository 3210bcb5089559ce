package com.tn.rxindexapp.domain.model.search

/**
 * Which field a highlight applies to — [SERIAL] (the reference number) or [NAME] (the patient
 * name). The mark's range is [PrescriptionMatch.markStart]/[PrescriptionMatch.markLength].
 */
enum class MarkField { SERIAL, NAME }
