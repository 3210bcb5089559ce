/*
 * Returns the medicines that mostPrescribed derives from the prescriptions, or the fallback list
 * when that result is empty.
 */
package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.domain.model.Prescription

private fun RxBuilderViewModel.prescribedOrFallback(
    prescriptions: List<Prescription>,
    fallback: List<Medicine>,
): List<Medicine> = mostPrescribed(prescriptions).ifEmpty { fallback }
