/*
 * Logs a failed manufacturer-names observation, then emits an empty list instead of passing the
 * error on.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.util.logging.Log
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<List<String>>.handleManufacturerNamesError(e: Throwable) {
    Log.e("MedicineRepositoryImpl", "Failed to observe manufacturer names", e)
    emit(emptyList())
}
