package com.tn.rxindexapp.presentation.screens.builder

/** True when any patient field, medicine or clinical section has been filled in. */
val BuilderState.hasWork: Boolean
    get() = patientName.isNotBlank() ||
        age.isNotBlank() ||
        weight.isNotBlank() ||
        allergies.isNotBlank() ||
        medicines.isNotEmpty() ||
        !clinical.isEmpty()

/** At least one prescription-bearing fact exists: a medicine, investigation, advice or follow-up. */
val BuilderState.canHandOver: Boolean
    get() = medicines.isNotEmpty() ||
        clinical.inv.isNotEmpty() ||
        clinical.advice.isNotEmpty() ||
        !clinical.followUp.isEmpty()
