/*
 * Implements the prescription repository over a prescription DAO and a serial pool DAO, turning
 * each row's payload into a domain prescription and back. Saves merge the incoming prescription
 * with any stored copy before the upsert and reuse the stored row version. Deletes pick a soft
 * mark or a hard removal based on that row version. Most suspend calls turn exceptions into an
 * error response with code -1, while the observe methods return flows that decode rows on
 * Dispatchers.Default.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.PrescriptionDao
import com.tn.rxindexapp.data.local.database.dao.SerialPoolDao
import com.tn.rxindexapp.data.local.database.entity.PrescriptionEntity
import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.model.Prescription
import com.tn.rxindexapp.domain.repository.PrescriptionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Reads and writes prescriptions only through the local Room cache.
 *
 * Each cached row holds the prescription encoded as a [PrescriptionPayload],
 * decoded back into a domain [Prescription] for the UI.
 */
class PrescriptionRepositoryImpl(
    private val dao: PrescriptionDao,
    private val serialPool: SerialPoolDao
) : PrescriptionRepository {

    override suspend fun savePrescription(prescription: Prescription, localOnly: Boolean): ApiResponse<Unit> {
        return try {
            // The stored copy is decoded first so the merge below can keep its createdAt and
            // serial; a missing row gives null here.
            val existing = dao.getById(prescription.id)?.let { PrescriptionPayload.decode(it.payload) }

            // An existing serial is kept; otherwise a new one is taken from the local serial pool.
            val serial: String? = prescription.serial
                ?: existing?.serial
                ?: serialPool.take()

            // If a row is already stored, its createdAt wins over the incoming one, so an edit
            // keeps the original creation time.
            val merged = prescription.copy(
                createdAt = existing?.createdAt ?: prescription.createdAt,
                serial = serial
            )

            // rowVersion comes from the stored row, or 0 for a new one. dirty is the inverse of
            // localOnly, so a localOnly save is never flagged dirty.
            dao.upsert(
                PrescriptionEntity(
                    id = merged.id,
                    updatedAt = merged.updatedAt,
                    payload = PrescriptionPayload.encode(merged),
                    rowVersion = dao.rowVersionOf(merged.id) ?: 0L,
                    dirty = !localOnly,
                    deleted = false,
                    localOnly = localOnly
                )
            )
            ApiResponse.Success(Unit)
        } catch (e: Exception) {
            ApiResponse.Error(code = -1, message = e.message ?: "Failed to save prescription")
        }
    }

    override suspend fun getPrescriptionById(id: String): ApiResponse<Prescription> {
        return try {
            val row = dao.getById(id)
            val prescription = row?.let { PrescriptionPayload.decode(it.payload) }
            // A missing row and a payload that decodes to null both give the same 404 error.
            if (prescription != null) ApiResponse.Success(prescription)
            else ApiResponse.Error(code = 404, message = "Prescription not found")
        } catch (e: Exception) {
            ApiResponse.Error(code = -1, message = e.message ?: "Failed to get prescription")
        }
    }

    /**
     * Uses the same test as deletePrescription, a row version above zero; a missing row or a
     * failing query gives false.
     */
    override suspend fun isKnownToServer(id: String): Boolean =
        runCatching { (dao.rowVersionOf(id) ?: 0L) > 0L }.getOrDefault(false)

    override suspend fun getAllPrescriptions(): ApiResponse<List<Prescription>> {
        return try {
            // Rows whose payload decodes to null are left out instead of failing the whole list.
            ApiResponse.Success(dao.getAll().mapNotNull { PrescriptionPayload.decode(it.payload) })
        } catch (e: Exception) {
            ApiResponse.Error(code = -1, message = e.message ?: "Failed to get prescriptions")
        }
    }

    override suspend fun deletePrescription(id: String): ApiResponse<Unit> {
        return try {
            // Rows with a server row version are marked deleted; rows the server never saw are removed.
            val knownToServer = (dao.rowVersionOf(id) ?: 0L) > 0L
            // For example, a row with version 3 stays in the table with a deleted mark, while
            // version 0 or no stored version removes it outright.
            if (knownToServer) dao.markDeleted(id) else dao.deleteById(id)
            ApiResponse.Success(Unit)
        } catch (e: Exception) {
            ApiResponse.Error(code = -1, message = e.message ?: "Failed to delete prescription")
        }
    }

    override suspend fun deleteDraft(id: String): ApiResponse<Unit> {
        return try {
            dao.deleteDraftById(id)
            ApiResponse.Success(Unit)
        } catch (e: Exception) {
            ApiResponse.Error(code = -1, message = e.message ?: "Failed to delete draft")
        }
    }

    /**
     * Every emission from the DAO decodes the full list again; flowOn runs that decoding and the
     * upstream query flow on Dispatchers.Default.
     */
    override fun observePrescriptions(): Flow<List<Prescription>> =
        dao.observeAll()
            .map { rows -> rows.mapNotNull { PrescriptionPayload.decode(it.payload) } }
            .flowOn(Dispatchers.Default)

    override fun observeDrafts(): Flow<List<Prescription>> =
        dao.observeDrafts()
            .map { rows -> rows.mapNotNull { PrescriptionPayload.decode(it.payload) } }
            .flowOn(Dispatchers.Default)

    override fun observeExcludingDrafts(): Flow<List<Prescription>> =
        dao.observeExcludingDrafts()
            .map { rows -> rows.mapNotNull { PrescriptionPayload.decode(it.payload) } }
            .flowOn(Dispatchers.Default)

    /**
     * Unlike the other suspend methods, an exception here reaches the caller instead of becoming
     * an error response.
     */
    override suspend fun countExcludingDrafts(): Int = dao.countExcludingDrafts()
}
