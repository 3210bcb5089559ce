package com.tn.rxindexapp.presentation.screens.queue

import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.data.remote.api.request.QueueEntryCreateRequest
import com.tn.rxindexapp.data.remote.api.request.QueueEntryPatchRequest
import com.tn.rxindexapp.data.repository.QueueCacheRepositoryImpl
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.util.logging.Log
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Store of the day's queue board, cache-first.
 *
 * The board is read from [QueueCacheRepositoryImpl]: every [refresh] shows the cached board
 * first, syncs the cache, then re-reads it (last-known on failure).
 * [addPatient]/[editPatient]/[cancelPatient]/[setStatus] send the mutation to the server and
 * force a refresh so the canonical numbers flow through.
 */
class QueueBoardState(
    private val doctorApi: DoctorApi,
    private val doctorSession: DoctorSessionManager,
    private val profileRepository: DoctorProfileRepository,
    private val cache: QueueCacheRepositoryImpl,
) {
    /** The day's board, patients in display order. Empty until the first load fills it. */
    private val _board = MutableStateFlow<List<QueuePatient>>(emptyList())
    val board: StateFlow<List<QueuePatient>> = _board.asStateFlow()

    /** True only for a cold, unforced load (nothing cached yet) — never on a forced refresh,
     * which spins only the refresh indicator. */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    /** The day this board holds; null = "today". Navigating days clears + refetches. */
    private val _date = MutableStateFlow<String?>(null)
    val date: StateFlow<String?> = _date.asStateFlow()

    /** Epoch millis of the last successful sync, `null` before any. */
    private val _syncedAt = MutableStateFlow<Long?>(null)
    val syncedAt: StateFlow<Long?> = _syncedAt.asStateFlow()

    /** True only when the sync failed and the board is empty. */
    private val _loadFailed = MutableStateFlow(false)
    val loadFailed: StateFlow<Boolean> = _loadFailed.asStateFlow()

    private val mutex = Mutex()
    private var loadedAt = 0L
    private var loadedOnce = false
    private var loadedChamberId: String? = null

    /** Reload the board. [force] skips the freshness window and shows the refresh indicator. */
    suspend fun refresh(force: Boolean = false) {
        // This is set before load() waits on the mutex, so the indicator also covers time spent
        // queued behind a running load. The finally block clears it even if load throws.
        if (force) _refreshing.value = true
        try {
            load(force = force)
        } finally {
            if (force) _refreshing.value = false
        }
    }

    /**
     * Open the board for [date] (null = today), refetching only when the displayed day changes.
     * Clears the previous day's patients first so stale numbers never show against the new title.
     */
    suspend fun selectDate(date: String?) {
        // When the day is unchanged, nothing is cleared or refetched; null matches null.
        if (date == _date.value) return
        mutex.withLock {
            _date.value = date
            _board.value = emptyList()
            _loadFailed.value = false
            loadedOnce = false
            loadedAt = 0L
        }
        // This runs after the lock is released because load() takes the same mutex itself, and a
        // kotlinx Mutex is not reentrant.
        load(force = true)
    }

    /** The profile's active chamber, or null when none is set. */
    private suspend fun activeChamberId(): String? =
        profileRepository.observeProfile().first().activeChamberId.takeIf { it.isNotBlank() }

    /**
     * Cache-first load under [mutex].
     *
     * @param force Skip the freshness window and refetch even when data is already cached.
     */
    private suspend fun load(force: Boolean) = mutex.withLock {
        // No credentials → there is no queue to fetch; leave the board as it is.
        if (doctorSession.currentAccessToken() == null) return@withLock

        val chamberId = activeChamberId()
        // A different chamber invalidates what is on the board.
        if (loadedOnce && chamberId != loadedChamberId) {
            // Resetting loadedOnce keeps the freshness check from returning early, so a failed
            // sync on the new chamber shows loadFailed instead of the old chamber's rows.
            _board.value = emptyList()
            loadedOnce = false
        }

        val now = System.currentTimeMillis()
        // With a 10,000 ms window, a load at t=0 makes an unforced refresh at t=9,999 return
        // early; one at t=10,000 refetches.
        if (!force && loadedOnce && now - loadedAt < FRESH_WINDOW_MS) return@withLock

        val day = _date.value ?: queueToday()
        // Paint the cache before the sync so the board shows instantly.
        _syncedAt.value = cache.lastSyncedAt()
        val cached = readCache(day, chamberId)
        if (cached.isNotEmpty()) {
            _board.value = cached
            _loadFailed.value = false
            loadedOnce = true
            loadedChamberId = chamberId
        }
        // The full-screen spinner appears only on an unforced load with nothing painted from the
        // cache.
        if (!loadedOnce && !force) _loading.value = true
        // The sync gets the raw date (null means today), while the cache reads around it use the
        // resolved day.
        val synced = cache.refresh(_date.value, chamberId)
        if (synced) {
            _board.value = readCache(day, chamberId)
            _syncedAt.value = cache.lastSyncedAt()
            _loadFailed.value = false
            loadedOnce = true
            // The time is taken before the sync, so the freshness window counts from the start of
            // this load, not its end.
            loadedAt = now
            loadedChamberId = chamberId
        } else {
            // Offline: keep serving the cache. Only an empty board surfaces as a failure.
            _loadFailed.value = _board.value.isEmpty()
            Log.i(TAG, "Queue sync failed; showing the cached board")
        }
        _loading.value = false
    }

    /** Read the cached day as a fully-ordered display board. */
    private suspend fun readCache(day: String, chamberId: String?): List<QueuePatient> =
        cache.day(day, chamberId).toPatients().inBoardOrder()

    /**
     * Add a walk-in. Creates the entry with a fresh client id and force-refreshes the board to
     * pull the canonical row + renumbered list. Returns whether the add succeeded.
     */
    suspend fun addPatient(draft: QueueEntryDraft): Boolean {
        if (doctorSession.currentAccessToken() == null) return false
        val chamberId = activeChamberId()
        val added = runCatching {
            doctorApi.createQueueEntry(
                QueueEntryCreateRequest(
                    id = UUID.randomUUID().toString(),
                    name = draft.name.trim(),
                    age = draft.age.toIntOrNull(),
                    // Null when no age.
                    ageUnit = draft.ageUnit.takeIf { draft.age.toIntOrNull() != null },
                    sex = draft.sex.takeIf { it.isNotBlank() },
                    phone = draft.phone.trim().takeIf { it.isNotBlank() },
                    visitType = draft.visitType,
                    urgent = if (draft.urgent) true else null,
                    notes = draft.notes.trim().takeIf { it.isNotBlank() },
                    chamberId = chamberId,
                    // Stamp the viewed day so a day-navigated walk-in lands on that day's board.
                    visitDate = _date.value,
                ),
            )
        }
        added.onFailure { e ->
            Log.i(TAG, "Queue add failed: ${e.message}")
            // onFailure is inline, so this return leaves addPatient itself, and the refresh below
            // never runs after a failure.
            return false
        }
        // Pull the renumbered board.
        refresh(force = true)
        return true
    }

    /**
     * Update the demographics of a patient. PATCHes the entry and force-refreshes so the
     * canonical row flows through. The note is sent only when one was typed, so the desk's stays.
     */
    suspend fun editPatient(id: String, draft: QueueEntryDraft): Boolean {
        if (doctorSession.currentAccessToken() == null) return false
        val updated = runCatching {
            doctorApi.updateQueueEntry(
                id = id,
                body = QueueEntryPatchRequest(
                    name = draft.name.trim(),
                    age = draft.age.toIntOrNull(),
                    ageUnit = draft.ageUnit.takeIf { draft.age.toIntOrNull() != null },
                    sex = draft.sex,
                    phone = draft.phone.trim(),
                    visitType = draft.visitType,
                    urgent = draft.urgent,
                    notes = draft.notes.trim().takeIf { it.isNotBlank() },
                ),
            )
        }
        updated.onFailure { e ->
            Log.i(TAG, "Queue edit failed for $id: ${e.message}")
            return false
        }
        refresh(force = true)
        return true
    }

    /** Cancel a patient. Optimistic: drop the row immediately, rollback on failure, refresh
     * on success so the renumbered board appears. */
    suspend fun cancelPatient(id: String): Boolean {
        if (doctorSession.currentAccessToken() == null) return false
        val snapshot = _board.value
        // On failure the whole pre-cancel list is restored, including rows other updates changed
        // in the meantime.
        _board.value = snapshot.filterNot { it.id == id }
        val removed = runCatching { doctorApi.cancelQueueEntry(id) }
        removed.onFailure { e ->
            _board.value = snapshot
            Log.i(TAG, "Queue cancel failed for $id: ${e.message}")
            return false
        }
        refresh(force = true)
        return true
    }

    /**
     * Apply a status action to one patient: update the board locally, send the status change,
     * roll back on failure, and force-refresh on success so the recomputed numbers flow through.
     */
    suspend fun setStatus(id: String, action: QueueAction): Boolean {
        val snapshot = _board.value
        // An id that is not on the board returns false without any request.
        val target = snapshot.firstOrNull { it.id == id } ?: return false

        // Apply locally first — the board reflects the action immediately, never showing the
        // old state between tapping and the response.
        _board.value = snapshot.applyLocally(target, action)

        val changed = runCatching {
            when (action) {
                QueueAction.Call -> doctorApi.callQueueEntry(id)
                QueueAction.Skip -> doctorApi.skipQueueEntry(id)
                QueueAction.Complete -> doctorApi.completeQueueEntry(id)
            }
        }
        changed.onFailure { e ->
            _board.value = snapshot
            Log.i(TAG, "Queue ${action.name} failed for $id: ${e.message}")
            return false
        }
        // Pull the canonical board so counters and numbers match the server.
        refresh(force = true)
        return true
    }

    /** Drop every queue entry and reset the board. */
    suspend fun clear() {
        // After this the store is as it was before the first load, with the date back on today.
        cache.clear()
        _syncedAt.value = null
        _board.value = emptyList()
        loadedChamberId = null
        _date.value = null
        _loadFailed.value = false
        loadedOnce = false
        loadedAt = 0L
    }

    /**
     * Optimistic mirror of the server transition. Calling promotes the patient and demotes the
     * previous Active to Waiting; the server's renumbered board arrives with the following refresh.
     */
    private fun List<QueuePatient>.applyLocally(
        target: QueuePatient,
        action: QueueAction,
    ): List<QueuePatient> = map { p ->
        when {
            // This branch is checked first, so calling a patient who is already Active keeps it
            // Active instead of demoting it.
            p.id == target.id -> p.copy(
                status = action.resulting,
                skipped = action == QueueAction.Skip,
            )

            // Calling promotes the target; the previous Active returns to the line.
            action == QueueAction.Call && p.status == QueueStatus.Active ->
                p.copy(status = QueueStatus.Waiting)

            else -> p
        }
    }

    private companion object {
        const val TAG = "QueueBoard"

        /** An unforced load within this window doesn't refetch. */
        const val FRESH_WINDOW_MS = 10_000L
    }
}
