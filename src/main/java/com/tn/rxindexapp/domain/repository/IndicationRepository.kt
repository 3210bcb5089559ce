package com.tn.rxindexapp.domain.repository

import com.tn.rxindexapp.domain.model.IndicationSummary
import com.tn.rxindexapp.domain.model.Medicine
import kotlinx.coroutines.flow.Flow

/**
 * Operations related to conditions / indications.
 */
interface IndicationRepository {
    /** All conditions and their brand counts. */
    fun observeIndications(): Flow<List<IndicationSummary>>

    /** All brands that treat a given condition. */
    fun observeBrandsForIndication(indicationId: String): Flow<List<Medicine>>

    /** Display name of a condition, or null if unknown. */
    suspend fun indicationName(indicationId: String): String?

    /** Generic names of the molecules used to treat a condition. */
    suspend fun genericNamesForIndication(indicationId: String): List<String>
}
