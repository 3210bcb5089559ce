/*
 * Serves the details record of one generic, preferring the local cache and falling back to a
 * network fetch. The class is built around one cache-first check, then offline, session, blocked
 * and throttle guards in that order, and only then a fetch. Loads are serialised by a single
 * mutex. The throttle deadline is shared state that a 429 answer sets and that every later fetch
 * checks. Successful fetches are stored as the raw response text plus the generic's row version.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.catalogue.GenericDetailsCacheDao
import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericDetailsCacheEntity
import com.tn.rxindexapp.data.remote.api.CatalogueApi
import com.tn.rxindexapp.data.remote.sync.GenericDetailsDto
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.util.logging.Log
import com.tn.rxindexapp.util.network.ConnectivityChecker
import com.tn.rxindexapp.util.nowMillis
import io.ktor.client.plugins.ClientRequestException
import io.ktor.http.HttpStatusCode
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Reads the full details record behind one generic.
 *
 * Nothing is fetched unless asked for through [load]. A fetched answer is cached and
 * served from there until the catalogue carries a newer row version of that generic.
 * A 429 pauses all detail lookups until its Retry-After has passed.
 */
class GenericDetailsRepository(
    private val api: CatalogueApi,
    private val cache: GenericDetailsCacheDao,
    private val doctorSession: DoctorSessionManager,
    private val connectivity: ConnectivityChecker,
) {
    /**
     * The same decoder reads fresh responses and cached text, so a cached payload that gains or
     * loses unknown fields still decodes.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * One lock for all generics, not one per id, so loads of different generics also wait for each
     * other.
     */
    private val loadMutex = Mutex()

    /** When the throttle lifts; detail lookups are paused until then. */
    @Volatile
    private var throttledUntilMillis = 0L

    /**
     * Serialises loads, so a second request for the same generic is answered from the
     * cache the first one filled instead of going to the network again.
     */
    suspend fun load(
        genericId: String,
        localRowVersion: Long,
    ): GenericDetailsOutcome = withContext(Dispatchers.IO) {
        // The lock covers both the cache check and the fetch, so a second caller for the same id
        // reads the entry the first caller wrote.
        loadMutex.withLock { loadLocked(genericId, localRowVersion) }
    }

    private suspend fun loadLocked(
        genericId: String,
        localRowVersion: Long,
    ): GenericDetailsOutcome {
        // A cache hit is returned even when offline, blocked or throttled, because none of those
        // guards run before it.
        cached(genericId, localRowVersion)?.let {
            Log.d(TAG, "Details cache hit for $genericId")
            return GenericDetailsOutcome.Loaded(it, fromCache = true)
        }

        if (!connectivity.isOnline()) {
            Log.i(TAG, "Offline and nothing cached for $genericId")
            return GenericDetailsOutcome.Offline
        }

        // A missing token returns Failed before the blocked and throttle checks, so no request is
        // sent without a session.
        if (doctorSession.currentAccessToken() == null) {
            return GenericDetailsOutcome.Failed(IllegalStateException("No doctor session"))
        }
        if (doctorSession.accountBlocked.value) {
            Log.i(TAG, "Account blocked; not requesting details")
            return GenericDetailsOutcome.Blocked
        }
        // The deadline is global, so a 429 for one generic also pauses lookups for every other
        // generic.
        if (nowMillis() < throttledUntilMillis) {
            Log.i(TAG, "Details paused until Retry-After; not requesting $genericId")
            return GenericDetailsOutcome.Throttled
        }

        Log.d(TAG, "Details cache miss for $genericId; fetching")
        val raw = try {
            api.genericDetails(genericId)
        } catch (e: CancellationException) {
            // Rethrown so the catch-all Throwable branch below does not turn cancellation into a
            // Failed outcome.
            throw e
        } catch (e: ClientRequestException) {
            return when (e.response.status) {
                HttpStatusCode.TooManyRequests -> {
                    // A header of "120" gives 120 s, so the pause lasts until now plus 120000 ms.
                    // A missing header or a non-numeric value such as an HTTP date falls back to
                    // 3600 s.
                    val retryAfter = e.response.headers["Retry-After"]
                        ?.trim()?.toLongOrNull() ?: DEFAULT_RETRY_AFTER_SECONDS
                    throttledUntilMillis = nowMillis() + retryAfter * 1000
                    Log.w(TAG, "Detail budget spent; no lookups for ${retryAfter}s")
                    GenericDetailsOutcome.Throttled
                }
                HttpStatusCode.NotFound -> {
                    Log.i(TAG, "Generic $genericId is not listed on the server")
                    GenericDetailsOutcome.NotAvailable
                }
                HttpStatusCode.Forbidden -> {
                    // A 403 for a signed-in request means the account is blocked.
                    doctorSession.markAccountBlocked()
                    Log.w(TAG, "Details answered 403 while signed in; the account is blocked")
                    GenericDetailsOutcome.Blocked
                }
                else -> {
                    Log.w(TAG, "Details request failed with ${e.response.status.value}")
                    GenericDetailsOutcome.Failed(e)
                }
            }
        } catch (e: IOException) {
            Log.i(TAG, "Details unreachable (${e::class.simpleName})")
            // Network failures are reported like having no connectivity, not as errors.
            return GenericDetailsOutcome.Offline
        } catch (e: Throwable) {
            Log.w(TAG, "Details request failed", e)
            return GenericDetailsOutcome.Failed(e)
        }

        // The raw text rather than a re-encoded DTO is what goes into the cache below.
        val parsed = runCatching { json.decodeFromString<GenericDetailsDto>(raw) }
        val dto = parsed.getOrElse { return GenericDetailsOutcome.Failed(it) }

        // A failed cache write is only logged, and the fetched record is still returned as Loaded.
        runCatching {
            cache.put(GenericDetailsCacheEntity(
                genericId,
                dto.generic.row_version,
                raw,
                nowMillis(),
            ))
        }.onFailure { Log.w(TAG, "Could not cache details for $genericId", it) }

        Log.i(TAG, "Details fetched and cached for $genericId (row_version ${dto.generic.row_version})")
        return GenericDetailsOutcome.Loaded(dto, fromCache = false)
    }

    private suspend fun cached(
        genericId: String,
        localRowVersion: Long,
    ): GenericDetailsDto? {
        val entity = runCatching { cache.get(genericId) }.getOrNull() ?: return null
        // The cached version 5 against a local version 7 is a miss, while 7 against 5 or 7 against
        // 7 is a hit.
        if (entity.generic_row_version < localRowVersion) return null
        // Cached text that no longer decodes counts as a miss, which leads to a refetch that
        // overwrites it.
        return runCatching {
            json.decodeFromString<GenericDetailsDto>(entity.json)
        }.getOrNull()
    }

    private companion object {
        const val TAG = "GenericDetails"

        /** Used when the server sends no usable Retry-After. */
        const val DEFAULT_RETRY_AFTER_SECONDS = 60 * 60L
    }
}
