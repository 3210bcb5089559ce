/*
 * Logs a failed save-state observation with the medicine id, then emits false instead of
 * rethrowing the error.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.util.logging.Log
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Boolean>.handleSaveStateError(medicineId: String, e: Throwable) {
    Log.e("MedicineRepositoryImpl", "Failed to observe save state for $medicineId", e)
    emit(false)
}
