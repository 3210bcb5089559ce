package com.tn.rxindexapp.domain.repository

import com.tn.rxindexapp.domain.model.DrugDetails
import kotlinx.coroutines.flow.Flow

/**
 * Access to drug details.
 */
interface DrugRepository {
    /**
     * Returns details for a specific drug by ID.
     * Returns null if not found.
     */
    fun getDrugDetails(drugId: String): Flow<DrugDetails?>
}
