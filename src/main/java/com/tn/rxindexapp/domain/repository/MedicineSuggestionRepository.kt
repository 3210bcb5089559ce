package com.tn.rxindexapp.domain.repository

import com.tn.rxindexapp.domain.model.MedicineRequestOutcome
import com.tn.rxindexapp.domain.model.MedicineSuggestion
import kotlinx.coroutines.flow.Flow

/** Suggestions and requests for additions to the medicine catalogue. */
interface MedicineSuggestionRepository {

    /** Records a suggested [term], with optional [details]. */
    suspend fun suggest(term: String, details: String? = null)

    /** Requests a medicine to be added to the catalogue. */
    suspend fun requestMedicine(
        brandName: String,
        genericName: String? = null,
        strength: String? = null,
        dosageForm: String? = null,
        note: String? = null,
    ): MedicineRequestOutcome

    /** Suggestions not yet submitted. */
    fun observePending(): Flow<List<MedicineSuggestion>>

    /** Submits pending suggestions. */
    suspend fun syncPending()

    /** Forgets pending suggestions. */
    suspend fun clearPending()
}
