package com.tn.rxindexapp.domain.repository

import com.tn.rxindexapp.domain.model.DrugDetails
import kotlinx.coroutines.flow.Flow

/**
 * Access to drug details.
 */
interface DrugRepository {
    /**
     * Returns details for a specific drug by ID.
     * Completes without emitting when the drug is not found.
     */
    fun getDrugDetails(drugId: String): Flow<DrugDetails>
}
