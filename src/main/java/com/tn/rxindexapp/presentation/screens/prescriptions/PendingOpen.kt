/*
 * Holds an open request that waits for confirmation while the builder has unsaved work.
 */
package com.tn.rxindexapp.presentation.screens.prescriptions

import com.tn.rxindexapp.domain.model.search.PrescriptionSummary

data class PendingOpen(val summary: PrescriptionSummary, val mode: OpenMode)
