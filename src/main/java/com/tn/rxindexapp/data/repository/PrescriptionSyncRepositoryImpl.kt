package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.PrescriptionDao
import com.tn.rxindexapp.data.local.database.dao.SerialPoolDao
import com.tn.rxindexapp.data.local.database.entity.PrescriptionEntity
import com.tn.rxindexapp.data.local.database.entity.ReservedSerialEntity
import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.data.remote.api.response.PrescriptionDto
import com.tn.rxindexapp.data.session.DeviceIdentity
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.model.Clinical
import com.tn.rxindexapp.domain.model.Prescription
import com.tn.rxindexapp.domain.repository.MedicineSuggestionRepository
import com.tn.rxindexapp.domain.repository.PrescriptionSyncRepository
import com.tn.rxindexapp.domain.repository.SyncOutcome
import com.tn.rxindexapp.util.logging.Log
import com.tn.rxindexapp.util.network.ConnectivityChecker

import io.ktor.client.plugins.ClientRequestException

import java.util.concurrent.CancellationException

import kotlin.time.Instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Server-authoritative prescription delta sync.
 *
 * The local cache is a snapshot of the server's view.
 * Every [sync] call runs its steps under one mutex:
 *
 *  1. **drain** — best-effort sync of pending medicine requests before we pull.
 *  2. **push** — resolve outstanding deletion tombstones, then upload locally created or edited
 *     prescriptions against their server row version. A row the server refuses is counted and
 *     kept dirty for the next sync.
 *  3. **pull** — page [PrescriptionDao] forward from the stored version cursor, applying every
 *     page together with its cursor.
 *  4. **refill** — top up the reserved-serial pool.
 */
class PrescriptionSyncRepositoryImpl(
    private val api: DoctorApi,
    private val dao: PrescriptionDao,
    private val serialPool: SerialPoolDao,
    private val medicineRequests: MedicineSuggestionRepository,
    private val doctorSession: DoctorSessionManager,
    private val deviceIdentity: DeviceIdentity,
    private val connectivity: ConnectivityChecker,
) : PrescriptionSyncRepository {

    private val syncMutex = Mutex()

    private val _refusedUploads = MutableStateFlow(0)
    override val refusedUploads: StateFlow<Int> = _refusedUploads.asStateFlow()

    override suspend fun sync(): SyncOutcome = withContext(Dispatchers.IO) {
        // One sync at a time: overlapping runs could upload the same dirty row twice or write
        // cursors out of order.
        syncMutex.withLock {
            // Prescriptions are user-scoped: no token means signed out, so there is nothing
            // to push and nothing to pull.
            if (doctorSession.currentAccessToken() == null) return@withLock SyncOutcome.UpToDate
            if (!connectivity.isOnline()) {
                Log.i(TAG, "Offline; skipping prescription sync")
                return@withLock SyncOutcome.Offline
            }

            try {
                // The medicine-request drain and the pull always run; the write half
                // (tombstones + uploads) and the serial refill run only if the account was
                // not blocked when this sync started.
                drainMedicineRequests()
                // The blocked flag is read once, after the drain, so the push and the serial
                // refill follow the same answer even if the flag changes mid-sync.
                val accountActiveAtStart = !doctorSession.accountBlocked.value
                if (accountActiveAtStart) {
                    pushTombstones()
                    // The refusal count is replaced each time the push runs, not added to. A
                    // blocked sync leaves the previous count in place.
                    _refusedUploads.value = pushPendingUploads()
                } else {
                    Log.i(TAG, "Account blocked; skipping prescription push and serial refill")
                }
                val outcome = pull()
                if (accountActiveAtStart) refillSerialPool()
                outcome
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                // Local data stays intact.
                Log.e(TAG, "Prescription sync failed; keeping local data", t)
                SyncOutcome.Failed(t)
            }
        }
    }

    override suspend fun onSignedOut() {
        withContext(Dispatchers.IO) { syncMutex.withLock {
            // Prescriptions are user-scoped: drop the local set AND the cursor together so
            // the next (re-)sign-in re-pulls the full list. Failing to clear them would leave
            // the cursor ahead of an empty table, and incremental paging would never refill
            // it. Both are local-only, so this works offline.
            runCatching {
                // The rows and the cursor are cleared in one block. If it fails partway, the
                // failure is only logged.
                dao.deleteAll()
                dao.setCursor(0L)
                // Serials are per-doctor too - a next account on this device must not print
                // with the previous account's leftover reservations.
                serialPool.purgeAll()
            }.onFailure { Log.w(TAG, "Failed to reset prescription sync state on sign-out: ${it.message}") }
            // Nothing pending survives the reset; don't carry a stale refusal count into
            // the next account's session.
            _refusedUploads.value = 0
        } }
    }

    /**
     * Best-effort: sync pending medicine requests before the prescription pull.
     * Failure here never blocks the push/pull.
     */
    private suspend fun drainMedicineRequests() {
        try {
            medicineRequests.syncPending()
        } catch (t: Throwable) {
            Log.i(TAG, "Medicine request drain skipped: ${t.message}")
        }
    }

    /**
     * Replenishes the device's reserved-serial pool when it runs low. Any failure is logged
     * and leaves the pool as it was.
     */
    private suspend fun refillSerialPool() {
        try {
            val now = System.currentTimeMillis()
            // Drop expired serials, and undated ones reserved more than
            // POOL_UNDATED_MAX_AGE_MS ago.
            serialPool.purgeExpired(now, now - POOL_UNDATED_MAX_AGE_MS)
            // Only unexpired serials count. For example, holding 3 requests 7 more to reach 10,
            // while holding 5 or more requests none.
            val have = serialPool.count(now)
            if (have >= POOL_LOW_WATER) return

            val count = POOL_TARGET - have
            val response = api.reserveSerials(count, deviceIdentity.deviceId())
            // Blank serials are discarded, so an answer holding only blanks counts as empty.
            val serials = response.serials.filter { it.serial.isNotBlank() }
            // An empty batch is not an error and is not retried in this sync.
            if (serials.isEmpty()) {
                Log.i(
                    TAG,
                    "Serial reserve returned none (reason=${response.reason ?: "unstated"}, " +
                        "held=${response.held ?: -1}/${response.cap ?: -1}); not retrying",
                )
                return
            }

            // When neither the serial nor the batch carries a parseable expiry, the serial is
            // stored undated and only the age purge removes it.
            val batchExpiry = parseExpiry(response.expiresAt)
            serialPool.insertAll(
                serials.map {
                    ReservedSerialEntity(
                        serial = it.serial,
                        reservedAt = now,
                        // Prefer the server's per-serial expiry; fall back to the batch's.
                        expiresAt = parseExpiry(it.expiresAt) ?: batchExpiry,
                    )
                },
            )
            // The total assumes every serial was inserted.
            Log.i(TAG, "Serial pool topped up with ${serials.size} (now ${have + serials.size})")
        } catch (t: Throwable) {
            Log.i(TAG, "Serial pool refill skipped: ${t.message}")
        }
    }

    /** Tolerant ISO parse: a blank, absent or malformed date yields null. */
    private fun parseExpiry(iso: String?): Long? = iso?.takeIf { it.isNotBlank() }
        ?.let { runCatching { Instant.parse(it).toEpochMilliseconds() }.getOrNull() }

    /**
     * Push locally deleted prescriptions to the server. A row the server already
     * forgot (404) is treated as done. Any other failure keeps the tombstone queued for the
     * next sync.
     */
    private suspend fun pushTombstones() {
        val ids = dao.getPendingDeletionIds()
        val skipped = pushEach(
            ids,
            onSkipped = { id, status, e ->
                Log.w(TAG, "Deletion of prescription $id not pushed (${status ?: "no answer"}): ${e.message}; kept for next sync")
            },
        ) { id ->
            try {
                api.deletePrescription(id)
            } catch (e: ClientRequestException) {
                if (e.response.status.value != 404) throw e
            }
            // The local row is removed only after the server accepted the delete or answered 404.
            // Any other failure throws before this line, so the tombstone stays.
            dao.deleteById(id)
        }
        if (ids.size > skipped) Log.i(TAG, "Pushed ${ids.size - skipped} prescription deletion(s)")
    }

    /**
     * Push locally created or edited prescriptions, returning how many the server refused
     * (still dirty; they retry on the next sync).
     *
     *  - `rowVersion > 0` → **PUT**.
     *  - `rowVersion == 0` → never uploaded: **POST**; if the id already exists
     *    server-side (409), **PUT** it instead. A 400 on a DTO carrying optional refs
     *    (serial / medicine-request id) re-POSTs stripped once.
     *  - On success a server-assigned serial that differs from the stored one is stamped back
     *    into the stored payload.
     */
    private suspend fun pushPendingUploads(): Int {
        val pending = dao.getPendingUploads()
        val skipped = pushEach(
            pending,
            onSkipped = { row, status, e ->
                Log.w(TAG, "Prescription ${row.id} not uploaded (${status ?: "no answer"}): ${e.message}; kept for next sync")
            },
        ) { row ->
            uploadOne(row)
        }
        if (pending.size > skipped) Log.i(TAG, "Uploaded ${pending.size - skipped} prescription(s)")
        return skipped
    }

    private suspend fun uploadOne(row: PrescriptionEntity) {
        val prescription = PrescriptionPayload.decode(row.payload)
        if (prescription == null) {
            Log.w(TAG, "Skipping unreadable prescription ${row.id}")
            // An unreadable payload can never be uploaded, so it is marked uploaded at its current
            // row version instead of throwing. It is not counted as refused.
            dao.markUploaded(row.id, row.rowVersion)
            return
        }
        val dto = prescription.toDto()
        val saved = if (row.rowVersion > 0) {
            api.putPrescription(row.id, dto)
        } else {
            try {
                api.postPrescription(dto)
            } catch (e: ClientRequestException) {
                when {
                    // Already exists server-side: update it.
                    e.response.status.value == 409 -> api.putPrescription(row.id, dto)
                    // Retry once without the optional serial and medicine-request refs.
                    e.response.status.value == 400 && dto.hasOptionalRefs() -> {
                        Log.w(TAG, "Prescription ${row.id} rejected with 400; retrying without serial/request refs")
                        // This stripped POST is tried once. If it fails too, the exception reaches
                        // pushEach and the row counts as refused.
                        api.postPrescription(dto.stripOptionalRefs())
                    }
                    else -> throw e
                }
            }
        }
        // The returned row version is stored so the next edit is sent as a PUT against it.
        dao.markUploaded(row.id, saved.rowVersion)
        // The server owns serials: stamp what it assigned into the payload.
        val assigned = saved.serial
        if (assigned != null && assigned != prescription.serial) {
            dao.stampPayload(
                id = row.id,
                payload = PrescriptionPayload.encode(prescription.copy(serial = assigned)),
            )
        }
    }

    /**
     * Pages prescriptions forward from the stored cursor until a page reports `hasMore = false`,
     * applying each page atomically. Guards against a malformed response that can't advance
     * and stops after [MAX_PAGES] pages.
     */
    private suspend fun pull(): SyncOutcome {
        // A missing cursor is treated as 0, which pulls the full list.
        var cursor = dao.getCursor() ?: 0L
        // Fast path: a lightweight version probe avoids any row transfer when nothing changed.
        val headVersion = api.prescriptionVersion().version
        // Only an exact match skips the transfer. Any other head, including one behind the cursor,
        // falls through to paging.
        if (headVersion == cursor) {
            Log.i(TAG, "Prescriptions up to date at version $cursor")
            return SyncOutcome.UpToDate
        }

        var pages = 0
        while (true) {
            val page = api.prescriptionSync(cursor)
            // When more pages follow, advance the cursor by the highest rowVersion we actually
            // received, so rows still unfetched are not skipped.
            // On the final page we adopt the server version as authoritative.
            val newCursor = if (page.hasMore) {
                // With more pages to come, the cursor moves only to the highest row version
                // actually received. For example, from cursor 10 a page holding versions 11 to 15
                // gives 15, so unfetched rows between 15 and the head are still fetched. An empty
                // page falls back to the page version.
                page.prescriptions.maxOfOrNull { it.rowVersion } ?: page.version
            } else {
                page.version
            }

            // Apply the page; a failure here propagates and aborts the pull - the cursor
            // hasn't advanced, so the next sync resumes from the same point.
            applyPage(page.prescriptions, newCursor)
            pages++

            if (!page.hasMore || newCursor <= cursor) {
                if (page.hasMore) Log.w(TAG, "hasMore=true but cursor did not advance ($newCursor <= $cursor); stopping")
                cursor = newCursor
                break
            }
            // The cursor for every applied page is already stored, so the next sync resumes where
            // this one stopped.
            if (pages >= MAX_PAGES) {
                Log.w(TAG, "Hit MAX_PAGES ($MAX_PAGES); stopping paging")
                cursor = newCursor
                break
            }
            cursor = newCursor
        }

        Log.i(TAG, "Prescription sync applied $pages page(s); cursor now $cursor")
        return SyncOutcome.Updated(pages, cursor)
    }

    /**
     * Applies one server page together with the new cursor:
     *
     *  - pulled rows whose ids still carry local dirty work are not written over;
     *  - deleted server rows are passed to [PrescriptionDao.applyServerPage] as ids;
     *  - unmappable rows (payload without a patient block) are skipped.
     */
    private suspend fun applyPage(rows: List<PrescriptionDto>, newCursor: Long) {
        // Dirty ids are read per page, after the push ran, so they are the rows the server refused
        // or rows edited since. Those rows are skipped, yet the cursor still moves past them.
        val dirty = dao.getDirtyIds().toSet()
        val (tombstones, live) = rows
            .filterNot { it.id in dirty }
            .partition { it.deleted }
        dao.applyServerPage(
            upserts = live.mapNotNull { it.toEntity() },
            tombstoneIds = tombstones.map { it.id },
            newCursor = newCursor,
        )
    }

    /** Maps a pulled row, or null when the payload cannot form a printable prescription. */
    private fun PrescriptionDto.toEntity(): PrescriptionEntity? {
        // Rows without a patient are not stored, yet the cursor still moves past them.
        val patient = patient ?: return null // no patient block = unmapped row
        val prescription = Prescription(
            id = id,
            serial = serial,
            chamberId = chamberId,
            patient = patient,
            medicines = medicines.map(PrescriptionLineMapper::toItem),
            clinical = clinical ?: Clinical(),
            clinicalNotes = clinicalNotes,
            createdAt = createdAt,
            updatedAt = updatedAt,
        )
        return PrescriptionEntity(
            id = id,
            updatedAt = updatedAt,
            payload = PrescriptionPayload.encode(prescription),
            rowVersion = rowVersion,
            dirty = false,
            deleted = false,
            localOnly = false,
        )
    }

    /** True when the DTO carries refs the server may refuse (serial / medicine-request id). */
    private fun PrescriptionDto.hasOptionalRefs(): Boolean =
        serial != null || medicines.any { it.medicineRequestId != null }

    /**
     * Every other field is kept as it was. Only the serial and each line's medicine-request id are
     * cleared.
     */
    private fun PrescriptionDto.stripOptionalRefs(): PrescriptionDto = copy(
        serial = null,
        medicines = medicines.map { it.copy(medicineRequestId = null) },
    )

    /** Maps the local domain form to the server's wire shape for POST/PUT. */
    private fun Prescription.toDto() = PrescriptionDto(
        id = id,
        serial = serial,
        // The local default chamber is sent as null.
        chamberId = chamberId.takeIf { it != "default" },
        patient = patient,
        medicines = medicines.map(PrescriptionLineMapper::toLine),
        clinical = clinical,
        clinicalNotes = clinicalNotes,
        createdAt = createdAt,
        updatedAt = updatedAt,
    )

    private companion object {
        const val TAG = "PrescriptionSync"
        /** Safety bound on pages per sync. */
        const val MAX_PAGES = 1000

        /** The top-up target for the serial pool. */
        const val POOL_TARGET = 10

        /** Refill triggers below this many held serials. */
        const val POOL_LOW_WATER = 5

        /** Undated pooled serials older than this (60 days) are purged. */
        const val POOL_UNDATED_MAX_AGE_MS = 60L * 24 * 60 * 60 * 1000
    }
}
