/*
 * Logs a failed brand-count observation, then emits 0 so collectors still get a count.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.util.logging.Log
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Int>.handleBrandCountError(e: Throwable) {
    Log.e("MedicineRepositoryImpl", "Failed to observe brand count", e)
    emit(0)
}
