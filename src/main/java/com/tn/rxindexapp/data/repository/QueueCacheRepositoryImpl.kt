package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.QueueDao
import com.tn.rxindexapp.data.local.database.entity.QueueEntryEntity
import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.data.remote.api.response.QueueBoardDto
import com.tn.rxindexapp.data.remote.api.response.QueueEntryDto
import com.tn.rxindexapp.util.logging.Log
import kotlinx.serialization.json.Json
import kotlin.time.Clock
import kotlin.coroutines.cancellation.CancellationException

/**
 * Offline mirror of the doctor's live consultation queue.
 *
 * Two entry points:
 *  - [day] — the offline-first view: the chamber's cached day.
 *  - [refresh] — the background pull. On the first run (no cursor yet) it seeds the day
 *    from the live-board GET, then walks the server-paged delta feed from the persisted
 *    `rowVersion` cursor. [refresh] succeeds only if both steps complete, so a partial
 *    pull never advances the "synced" timestamp ([lastSyncedAt]).
 *
 * Network errors are logged and reported as a `false` result instead of being thrown.
 */
class QueueCacheRepositoryImpl(
    private val dao: QueueDao,
    private val api: DoctorApi,
) {
    /**
     * Cached payloads and server rows that carry fields QueueEntryDto lacks still decode instead
     * of failing.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * The cached queue for a day + chamber. Rows whose stored payload can no longer be
     * decoded are logged and dropped.
     */
    suspend fun day(visitDate: String?, chamberId: String?): List<QueueEntryDto> =
        dao.forDay(visitDate, chamberId).mapNotNull { row ->
            runCatching { json.decodeFromString(QueueEntryDto.serializer(), row.payload) }
                .onFailure {
                    Log.i(TAG, "Dropping an unreadable cached queue row ${row.id}: ${it.message}")
                }
                .getOrNull()
        }

    /**
     * Refreshes the cached queue.
     *
     * When no cursor has been stored yet, first seeds the given visit day from the
     * live-board read, then walks the [DoctorApi.syncQueue] feed from the persisted
     * `rowVersion` cursor. Both steps must succeed for the refresh to count (and to
     * advance [lastSyncedAt]); a failed seed or delta run logs its error and returns false.
     */
    suspend fun refresh(visitDate: String?, chamberId: String?): Boolean {
        // First ever refresh (no cursor) seeds from the day's board before walking the
        // delta feed; thereafter the cursor walk carries the whole queue forward.
        val seeded = (dao.getCursor() ?: 0L) != 0L || seed(visitDate, chamberId)
        // The delta walk runs even when seeding failed, so the cursor can advance while synced-at
        // stays unchanged.
        val synced = sync()
        val ok = seeded && synced
        if (ok) dao.setSyncedAt(nowMillis())
        return ok
    }

    /** When [refresh] last completed, in epoch millis (0 = never synced). */
    suspend fun lastSyncedAt(): Long = dao.getSyncedAt() ?: 0L

    /**
     * Seeds the given day from the live-board read. Returns false (after logging) when
     * the board cannot be fetched.
     */
    private suspend fun seed(visitDate: String?, chamberId: String?): Boolean {
        val live = try {
            api.getQueue(visitDate, chamberId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.i(TAG, "Queue seed failed for ${visitDate ?: "today"}: ${e.message}")
            return false
        }
        dao.upsertAll(live.mapNotNull { it.toEntity() })
        return true
    }

    /** Walks the delta feed from the persisted cursor. Returns a success flag. */
    private suspend fun sync(): Boolean {
        var cursor = dao.getCursor() ?: 0L
        // This caps one refresh at 50 pages of 200 rows, or 10,000 rows. The rest waits for the
        // next refresh.
        repeat(MAX_PAGES) {
            val page: QueueBoardDto = try {
                api.syncQueue(since = cursor, limit = PAGE_LIMIT)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.i(TAG, "Queue sync stopped at cursor $cursor: ${e.message}")
                return false // leave the persisted cursor untouched; retry from here next time
            }
            // An empty page means the cache is caught up, and the cursor is left as it was.
            if (page.entries.isEmpty()) return true
            // Drop rows the mapper rejects (missing id/day).
            val entities = page.entries.mapNotNull { it.toEntity() }
            // The cursor is taken from every row on the page, including rows the mapper rejects,
            // so a malformed row is skipped for good rather than refetched. For example,
            // rowVersions 5, 9 and 7 move the cursor to 9.
            val nextCursor = page.entries.maxOf { it.rowVersion }
            if (nextCursor <= cursor) {
                // Defensive: a stalled cursor on a non-empty page would loop forever.
                Log.i(TAG, "Queue sync cursor did not advance past $cursor; stopping")
                return true
            }
            // Stores the page together with the new cursor.
            dao.applyServerPage(entities, nextCursor)
            cursor = nextCursor
            // A page shorter than PAGE_LIMIT means the feed is exhausted. A full page of 200 rows
            // asks for another.
            if (page.entries.size < PAGE_LIMIT) return true
        }
        return true // reached the page cap; a later refresh continues from the new cursor
    }

    /** Resets every queue row + the cursor + synced-at. */
    suspend fun clear() {
        dao.deleteAll()
        // A zero cursor counts as "no cursor", so the next refresh seeds from the live board
        // again.
        dao.setCursor(0L)
        dao.setSyncedAt(0L)
    }

    /**
     * Epoch millis, the same unit that lastSyncedAt reports.
     */
    private fun nowMillis(): Long = Clock.System.now().toEpochMilliseconds()

    /**
     * Shapes a network DTO into a [QueueEntryEntity], keyed by the queue-row id.
     * Returns null for a row missing its id or day, so malformed server data is dropped.
     */
    private fun QueueEntryDto.toEntity(): QueueEntryEntity? {
        val day = visitDate?.takeIf { it.isNotBlank() } ?: return null
        // The id becomes the row key, so a blank id would make unrelated rows overwrite each
        // other.
        if (id.isBlank()) return null
        return QueueEntryEntity(
            id = id,
            payload = json.encodeToString(QueueEntryDto.serializer(), this),
            visitDate = day,
            chamberId = chamberId?.takeIf { it.isNotBlank() },
            rowVersion = rowVersion,
        )
    }

    private companion object {
        const val TAG = "QueueCache"
        /** Page size requested from the queue sync feed. */
        const val PAGE_LIMIT = 200
        /** Safety cap on paging iterations per refresh (each returns up to PAGE_LIMIT rows). */
        const val MAX_PAGES = 50
    }
}
