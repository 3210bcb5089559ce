package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.MedicineSuggestionDao
import com.tn.rxindexapp.data.local.database.entity.MedicineSuggestionEntity
import com.tn.rxindexapp.data.remote.api.CatalogueApi
import com.tn.rxindexapp.data.remote.api.request.MedicineRequestBody
import com.tn.rxindexapp.data.remote.api.response.MedicineRequestResponse
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.model.MedicineRequestOutcome
import com.tn.rxindexapp.domain.model.MedicineSuggestion
import com.tn.rxindexapp.domain.repository.MedicineSuggestionRepository
import com.tn.rxindexapp.util.logging.Log
import com.tn.rxindexapp.util.nowMillis
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * Local-first implementation of [MedicineSuggestionRepository].
 *
 * A reported gap is queued offline and pushed to the backend best-effort; each request carries a
 * client-minted `request_id`. The doctor sees "we'll add it" at once whether or not the network
 * is available.
 */
class MedicineSuggestionRepositoryImpl(
    private val dao: MedicineSuggestionDao,
    private val catalogueApi: CatalogueApi,
    private val doctorSession: DoctorSessionManager,
) : MedicineSuggestionRepository {

    override suspend fun suggest(term: String, details: String?) {
        val cleanTerm = term.trim()
        if (cleanTerm.isBlank()) return

        val cleanDetails = details?.trim()?.takeIf { it.isNotBlank() }
        queue(term = cleanTerm, details = cleanDetails)
        // Sync errors are swallowed; the row is already stored and stays pending for the next
        // drain.
        runCatching { syncPending() }.onFailure { if (it is CancellationException) throw it }
    }

    override suspend fun requestMedicine(
        brandName: String,
        genericName: String?,
        strength: String?,
        dosageForm: String?,
        note: String?,
    ): MedicineRequestOutcome {
        val brand = brandName.trim()
        if (brand.isBlank()) return MedicineRequestOutcome.Unavailable

        // Reuse a pending row for this term, or queue a new one, so a local request_id exists.
        val row = runCatching {
            // An existing pending row for the same term is reused as it is, so generic name,
            // strength, form and note from a repeat request are not applied and no duplicate row
            // is made.
            dao.findPendingByTerm(brand)
                ?: queue(
                    term = brand,
                    details = note?.trim()?.takeIf { it.isNotBlank() },
                    brandName = brand,
                    genericName = genericName?.trim()?.takeIf { it.isNotBlank() },
                    strength = strength?.trim()?.takeIf { it.isNotBlank() },
                    dosageForm = dosageForm?.trim()?.takeIf { it.isNotBlank() },
                )
        }.getOrElse { cause ->
            Log.e(TAG, "Failed to queue medicine request for '$brand'", cause)
            return MedicineRequestOutcome.Unavailable
        }

        // No doctor session → keep it queued for a later drain.
        if (doctorSession.currentAccessToken() == null) {
            return MedicineRequestOutcome.Filed(requestId = row.requestId, queued = true)
        }

        val response = try {
            catalogueApi.submitMedicineRequest(row.toRequestBody())
        } catch (cancel: CancellationException) {
            // Cancellation is rethrown before the catch-all so a cancelled caller is not reported
            // as Filed and the coroutine actually stops.
            throw cancel
        } catch (transport: Throwable) {
            // Offline / transient → the queued row stays for the later drain; the doctor's request
            // is still filed.
            Log.i(TAG, "Medicine request for '$brand' queued for later: ${transport.message}")
            return MedicineRequestOutcome.Filed(requestId = row.requestId, queued = true)
        }

        return interpret(response, row)
    }

    private suspend fun interpret(
        response: MedicineRequestResponse,
        row: MedicineSuggestionEntity,
    ): MedicineRequestOutcome {
        val existing = response.brand
        return when {
            // A status of ALREADY_EXISTS without a brand falls through to Filed.
            response.status == STATUS_ALREADY_EXISTS && existing != null -> {
                // A failed markSynced is ignored, so the row stays pending and the next drain
                // sends it again with the same request id.
                runCatching { dao.markSynced(listOf(row.id)) }
                MedicineRequestOutcome.AlreadyExists(
                    brandUuid = existing.uuid,
                    name = existing.name.ifBlank { row.term },
                    strength = existing.strength,
                    dosageForm = existing.dosage_form,
                )
            }

            else -> {
                // Filed on the server; prefer the backend id and mark the local row synced.
                runCatching { dao.markSynced(listOf(row.id)) }
                MedicineRequestOutcome.Filed(
                    requestId = response.id?.takeIf { it.isNotBlank() } ?: row.requestId,
                    queued = false,
                )
            }
        }
    }

    override fun observePending(): Flow<List<MedicineSuggestion>> =
        dao.observePending()
            .map { entities -> entities.map { it.toDomain() } }
            .catch { cause ->
                Log.e(TAG, "Failed to observe pending suggestions", cause)
                // After an error the flow emits an empty list once and completes, with no further
                // updates.
                emit(emptyList())
            }

    override suspend fun clearPending() {
        // Rows that were never synced are removed and will not be sent.
        dao.deletePending()
    }

    /**
     * Drain the offline outbox to the catalogue API. A row is only marked synced after the server
     * acknowledged it. Stops on the first failure and keeps the remaining rows queued for a later
     * attempt.
     */
    override suspend fun syncPending() {
        // Without an access token nothing is sent and every row stays pending.
        if (doctorSession.currentAccessToken() == null) return
        val pending = dao.getPending()
        if (pending.isEmpty()) return

        val acknowledged = mutableListOf<Long>()
        for (entity in pending) {
            try {
                catalogueApi.submitMedicineRequest(entity.toRequestBody())
            } catch (cancel: CancellationException) {
                // Rethrown so cancelling the drain ends it instead of being logged as a failed
                // row.
                throw cancel
            } catch (failure: Throwable) {
                // Keep this row and the rest queued for a later drain.
                Log.w(TAG, "Medicine request drain stopped at row ${entity.id}: ${failure.message}")
                // Rows after the failing one are not tried in this pass, so one bad row holds back
                // the rest of the outbox until it goes through.
                break
            }
            // Reached only when the submit returned without throwing; this is the server
            // acknowledgement.
            acknowledged += entity.id
        }

        if (acknowledged.isEmpty()) return
        // Only acknowledged rows are marked synced; the rest stay pending for the next pass.
        dao.markSynced(acknowledged)
    }

    private suspend fun queue(
        term: String,
        details: String? = null,
        brandName: String? = null,
        genericName: String? = null,
        strength: String? = null,
        dosageForm: String? = null,
    ): MedicineSuggestionEntity {
        val entity = MedicineSuggestionEntity(
            requestId = UUID.randomUUID().toString(),
            term = term,
            details = details,
            brandName = brandName,
            genericName = genericName,
            strength = strength,
            dosageForm = dosageForm,
            createdAt = nowMillis(),
        )
        // The id returned by the insert is copied in so later markSynced calls target this row.
        return entity.copy(id = dao.insert(entity))
    }

    /**
     * Map a queued row to the request body. The row's [MedicineSuggestionEntity.requestId] is sent
     * as the request id (a fresh one if blank); `note` carries the doctor's free-text details.
     */
    private fun MedicineSuggestionEntity.toRequestBody(): MedicineRequestBody = MedicineRequestBody(
        id = requestId.ifBlank { UUID.randomUUID().toString() },
        term = term,
        brand_name = brandName,
        generic_name = genericName,
        strength = strength,
        dosage_form = dosageForm,
        note = details,
    )

    private fun MedicineSuggestionEntity.toDomain(): MedicineSuggestion = MedicineSuggestion(
        id = id,
        requestId = requestId,
        term = term,
        details = details,
        createdAt = createdAt,
        synced = synced,
    )

    companion object {
        private const val TAG = "MedicineSuggestionRepo"

        /** Backend `response.status` for a brand that is already in the catalogue. */
        private const val STATUS_ALREADY_EXISTS = "ALREADY_EXISTS"
    }
}
