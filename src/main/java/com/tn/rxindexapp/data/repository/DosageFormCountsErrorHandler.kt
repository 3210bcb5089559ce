/*
 * Logs a failed dosage-form counts observation, then emits an empty map in place of the error.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.util.logging.Log
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Map<String, Int>>.handleDosageFormCountsError(e: Throwable) {
    Log.e("MedicineRepositoryImpl", "Failed to observe dosage forms", e)
    emit(emptyMap())
}
