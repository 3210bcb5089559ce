package com.tn.rxindexapp.presentation.screens.builder.components

import com.tn.rxindexapp.domain.model.PrescriptionItem

/** What a dosage sheet is being opened for (a prescription item, and whether it's newly added). */
data class DosageTarget(val item: PrescriptionItem, val isNew: Boolean, val price: String? = null)
