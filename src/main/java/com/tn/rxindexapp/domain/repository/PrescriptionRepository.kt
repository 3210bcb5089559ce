package com.tn.rxindexapp.domain.repository

import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.model.Prescription
import kotlinx.coroutines.flow.Flow

/**
 * Stores and reads prescriptions, with drafts also available separately.
 */
interface PrescriptionRepository {
    /**
     * Saves [prescription]; [localOnly] limits the save to local storage.
     */
    suspend fun savePrescription(
        prescription: Prescription,
        localOnly: Boolean = false,
    ): ApiResponse<Unit>

    /**
     * One prescription by id.
     */
    suspend fun getPrescriptionById(id: String): ApiResponse<Prescription>

    /** Whether [id] is already known to the server. */
    suspend fun isKnownToServer(id: String): Boolean

    /** Every prescription. */
    suspend fun getAllPrescriptions(): ApiResponse<List<Prescription>>

    /**
     * Deletes one prescription by id.
     */
    suspend fun deletePrescription(id: String): ApiResponse<Unit>

    /** Reactive view of all prescriptions. */
    fun observePrescriptions(): Flow<List<Prescription>>

    /** Reactive view of prescriptions minus drafts. */
    fun observeExcludingDrafts(): Flow<List<Prescription>>

    /** Count of prescriptions that are not drafts. */
    suspend fun countExcludingDrafts(): Int

    /** Reactive drafts only. */
    fun observeDrafts(): Flow<List<Prescription>>

    /**
     * Deletes one draft by id.
     */
    suspend fun deleteDraft(id: String): ApiResponse<Unit>
}
