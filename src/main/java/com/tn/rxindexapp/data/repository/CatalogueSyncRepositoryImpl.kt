package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueDao
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueSyncDao
import com.tn.rxindexapp.data.remote.api.CatalogueApi
import com.tn.rxindexapp.data.remote.api.CatalogueCursorRejected
import com.tn.rxindexapp.data.remote.sync.SyncPageDto
import com.tn.rxindexapp.data.remote.sync.toEntity
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.repository.CatalogueStatus
import com.tn.rxindexapp.domain.repository.CatalogueSyncRepository
import com.tn.rxindexapp.domain.repository.SyncOutcome
import com.tn.rxindexapp.util.isDebugBuild
import com.tn.rxindexapp.util.nowMillis
import com.tn.rxindexapp.util.logging.Log
import com.tn.rxindexapp.util.network.ConnectivityChecker

import io.ktor.client.plugins.ClientRequestException
import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Cursor-paginated catalogue sync, the offline-first source of medicine
 * names, indications and investigation categories.
 *
 * Flow ([sync]):
 *  1. `GET /catalogue/version` — the change probe. If `profileComplete`
 *     flipped since the last sync, the details cache is dropped. A tier change
 *     forces a full walk from the first page; a version change walks only the
 *     rows changed since the committed version.
 *  2. `GET /catalogue/sync[?cursor]` loop — each page is handed to the DAO in
 *     one call together with its watermarks. Mid-walk pages store the next
 *     cursor, so an interrupted walk resumes from it on the next sync; the
 *     committed version and tier move only with the final page.
 *  3. Bounded by [MAX_PAGES] so a misbehaving server can't run the walk forever.
 *
 * The whole probe/walk/apply runs under [syncMutex], so concurrent callers
 * queue instead of walking the same pages twice.
 *
 * A 429 pauses syncing until its Retry-After has passed; a 403 while signed in
 * marks the account blocked. Without an access token the run is a no-op
 * returning [SyncOutcome.UpToDate].
 */
internal class CatalogueSyncRepositoryImpl(
    private val api: CatalogueApi,
    private val syncDao: CatalogueSyncDao,
    private val catalogueDao: CatalogueDao,
    private val doctorSession: DoctorSessionManager,
    private val connectivity: ConnectivityChecker,
) : CatalogueSyncRepository {

    // End-to-end critical section: the version probe, walk, and page applies
    // all run under this lock so two concurrent callers serialize instead of
    // both observing the same version and walking the same pages.
    private val syncMutex = Mutex()

    /**
     * A catalogue is ready when it holds at least one active brand.
     * Any query failure reports not-ready.
     */
    override suspend fun isCatalogueReady(): Boolean = try {
        catalogueDao.activeBrandCount() > 0
    } catch (e: Throwable) {
        false
    }

    override suspend fun status(): CatalogueStatus = withContext(Dispatchers.IO) {
        val dbVersion = syncDao.getDbVersion() ?: 0L
        // A failed brand count reports 0, but a failure reading the version propagates to the
        // caller.
        val brands = runCatching { catalogueDao.activeBrandCount() }.getOrDefault(0)
        CatalogueStatus(dbVersion, brands)
    }

    override suspend fun isBasicTier(): Boolean = withContext(Dispatchers.IO) {
        syncDao.getTier() == "basic"
    }

    override suspend fun isUnverifiedTier(): Boolean = withContext(Dispatchers.IO) {
        // No stored tier is not treated as unverified.
        val tier = syncDao.getTier()
        // Any stored tier other than "full", including "basic", counts as unverified.
        tier != null && tier != "full"
    }

    override suspend fun sync(): SyncOutcome = withContext(Dispatchers.IO) {
        // The mutex wraps the WHOLE probe+walk+apply, serializing concurrent callers.
        syncMutex.withLock {
            syncLocked()
        }
    }

    private suspend fun syncLocked(): SyncOutcome {
        // Offline is checked first, so an offline device reports Offline even without a session.
        if (!connectivity.isOnline()) {
            Log.i(TAG, "Offline; skipping sync")
            return SyncOutcome.Offline
        }
        if (doctorSession.currentAccessToken() == null) {
            Log.i(TAG, "No doctor session; skipping catalogue sync")
            return SyncOutcome.UpToDate
        }
        if (doctorSession.accountBlocked.value) {
            Log.i(TAG, "Account blocked; skipping catalogue sync")
            return SyncOutcome.Blocked
        }
        // The pause is checked only after connectivity, session and block checks, so those
        // outcomes take precedence over Throttled.
        if (nowMillis() < throttledUntilMillis) {
            Log.i(TAG, "Catalogue sync paused until Retry-After; keeping the stored cursor")
            return SyncOutcome.Throttled(throttledUntilMillis)
        }
        // try/catch (not runCatching) so cancellation propagates instead of
        // being swallowed into a Failed.
        return try {
            walk()
        } catch (e: CancellationException) {
            throw e
        } catch (e: ClientRequestException) {
            // A 403 while signed in means the account is blocked; any other
            // client error is a plain failure that keeps the local data.
            when (e.response.status) {
                HttpStatusCode.Forbidden -> {
                    doctorSession.markAccountBlocked()
                    Log.w(TAG, "Catalogue answered 403 while signed in; the account is blocked, sync stops")
                    SyncOutcome.Blocked
                }
                else -> {
                    Log.e(TAG, "Sync failed; keeping local data", e)
                    SyncOutcome.Failed(e)
                }
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Sync failed; keeping local data", e)
            SyncOutcome.Failed(e)
        }
    }

    // ── Throttle ──────────────────────────────────────────────────────────────
    @Volatile
    private var throttledUntilMillis: Long = 0L

    private fun throttle(e: ClientRequestException): SyncOutcome {
        if (e.response.status != HttpStatusCode.TooManyRequests) {
            throw e
        }
        val wait = e.response.headers["Retry-After"]?.trim()?.toLongOrNull() ?: DEFAULT_RETRY_AFTER_SECONDS
        // Retry-After is read only as whole seconds; "120" pauses until now + 120,000 ms. A
        // missing or non-numeric value, such as an HTTP date, falls back to 60 s. The pause lives
        // in this field only, so a new instance starts unthrottled.
        throttledUntilMillis = nowMillis() + wait * 1000L
        Log.w(TAG, "Catalogue sync throttled; resuming from the stored cursor after ${wait}s")
        return SyncOutcome.Throttled(throttledUntilMillis)
    }

    /** The guarded walk body: version probe → (delta or full) paginated apply. */
    private suspend fun walk(): SyncOutcome {
        val committed = syncDao.getDbVersion() ?: 0L
        val storedTier = syncDao.getTier()
        var storedProfileComplete = syncDao.getProfileComplete()
        var resumeCursor = syncDao.getWalkCursor()
        var delta: Long? = null

        // A resumed walk skips the version probe, so profile completeness, tier and delta are not
        // refreshed. `from` stays null and the stored cursor alone drives the walk.
        if (resumeCursor != null) {
            // An interrupted walk stored its next cursor: resume from it
            // without probing the version first.
            Log.i(TAG, "Resuming interrupted catalogue walk from stored cursor")
        } else {
            trace("GET /catalogue/version (committed=$committed, tier=$storedTier, profileComplete=$storedProfileComplete)")
            val serverVersion = try {
                api.version()
            } catch (e: ClientRequestException) {
                return throttle(e)
            }
            val serverProfileComplete = serverVersion.profileComplete
            val serverTier = serverVersion.tier
            trace("Server version=${serverVersion.version} tier=${serverVersion.tier} profileComplete=${serverVersion.profileComplete}, committed=$committed")
            // Only a genuine flip drops the details cache: the first learned
            // value, or a server that doesn't say, leaves it alone.
            if (storedProfileComplete != null && serverProfileComplete != null
                && serverProfileComplete != storedProfileComplete
            ) {
                Log.i(
                    TAG,
                    "Profile completeness changed $storedProfileComplete → $serverProfileComplete; dropping the details cache",
                )
                // The cache is dropped before the new value is stored. If the drop fails, the old
                // value stays stored and the flip is seen again on the next sync.
                syncDao.dropAllDetails()
            }
            // Store any newly learned or changed value right away.
            if (serverProfileComplete != null && serverProfileComplete != storedProfileComplete) {
                syncDao.setProfileComplete(serverProfileComplete)
                storedProfileComplete = serverProfileComplete
            }
            // A missing stored or server tier does not count as a change.
            val tierChanged = storedTier != null && serverTier != null && serverTier != storedTier

            when {
                // Leaving `delta` null forces a full walk. The new tier is stored only when the
                // final page is applied.
                tierChanged -> {
                    Log.i(TAG, "Catalogue tier changed $storedTier → $serverTier; walking again from the first page")
                    // The basic tier carries no indication links.
                    if (serverTier == "basic") {
                        syncDao.dropIndicationLinks()
                    }
                }
                serverVersion.version != committed -> {
                    // A delta walk from the committed version; with nothing
                    // committed yet the whole catalogue is walked.
                    if (committed > 0L) {
                        // With committed at 0, `delta` stays null and the whole catalogue is
                        // walked from the first page.
                        delta = committed
                        Log.i(TAG, "Catalogue version $committed → ${serverVersion.version}; walking only the changed rows")
                    }
                }
                else -> {
                    // Nothing changed; an install without a stored tier adopts
                    // the server's answer.
                    if (storedTier == null && serverTier != null) {
                        // Only this branch writes the tier directly, because no walk follows to
                        // carry it with a final page.
                        syncDao.setTier(serverTier)
                    }
                    Log.i(TAG, "Catalogue up to date at version $committed")
                    return SyncOutcome.UpToDate
                }
            }
        }

        var cursor = resumeCursor
        var pages = 0
        var committedVersion = committed
        // Cursor and `from` are mutually exclusive: a stored cursor wins.
        var from: Long? = delta?.takeIf { cursor == null }
        // One-shot: a rejected cursor or version restarts a full walk once;
        // a second rejection inside the same walk propagates.
        var restarted = false
        while (true) {
            trace("GET /catalogue/sync${if (cursor == null) {
                if (from != null) "?from=$from (first page)" else " (first page)"
            } else {
                "?cursor=…"
            }} (page ${pages + 1})")
            val page = try {
                api.sync(cursor, from)
            } catch (e: ClientRequestException) {
                // Only a 429 becomes Throttled here; throttle() rethrows any other client error to
                // syncLocked, where a 403 marks the account blocked. Pages applied earlier in this
                // walk have already stored their cursor, so the next sync resumes after them.
                return throttle(e)
            } catch (rejected: CatalogueCursorRejected) {
                // The restart clears both cursor and `from`, so even a rejected delta walk
                // restarts as a full walk from the first page.
                if (restarted) throw rejected
                Log.w(TAG, "Server rejected the walk cursor or version; restarting a full walk from the first page")
                restarted = true
                cursor = null
                from = null
                continue
            }
            trace("Page ${pages + 1} received: ${page.summary()}")
            // Tracks the newest page version for the final log and result, but mid-walk applies
            // still pass `committed`; only the final page moves the stored version.
            committedVersion = page.version
            if (!page.hasMore) {
                // Fall back to the stored tier when the final page omits it.
                applyPage(page, committedVersion, null, page.tier ?: storedTier, storedProfileComplete)
                break
            }
            val nextCursor = page.cursor
            if (nextCursor == null) {
                Log.w(TAG, "hasMore=true but the page carried no cursor; stopping walk incomplete")
                // Keep the rows but leave version, tier and resume cursor as they were.
                applyPage(page, committed, cursor, storedTier, storedProfileComplete)
                return SyncOutcome.Failed(IllegalStateException("Sync page had hasMore with no cursor"))
            }
            if (nextCursor == cursor) {
                // A broken server returning the same cursor would loop forever.
                Log.w(TAG, "Server returned the same cursor; stopping walk incomplete")
                // Storing nextCursor, which equals the current cursor, makes the next sync retry
                // this same page instead of skipping it.
                applyPage(page, committed, nextCursor, storedTier, storedProfileComplete)
                return SyncOutcome.Failed(IllegalStateException("Sync cursor did not advance"))
            }
            // Mid-walk: version/tier stay at their prior values; the cursor is
            // the resume point.
            applyPage(page, committed, nextCursor, storedTier, storedProfileComplete)
            pages++
            cursor = nextCursor
            // The check runs after the page is applied and its cursor stored, so a walk stopped at
            // the cap continues from page 1001 on the next sync.
            if (pages >= MAX_PAGES) {
                Log.w(TAG, "Hit MAX_PAGES ($MAX_PAGES); pausing walk, will resume next sync")
                return SyncOutcome.Failed(IllegalStateException("Sync exceeded $MAX_PAGES pages"))
            }
        }
        // `pages` counts only mid-walk pages, so this adds the final one; two mid pages plus the
        // final page report 3.
        pages += 1
        Log.i(TAG, "Sync applied $pages page(s); catalogue now at version $committedVersion")
        return SyncOutcome.Updated(pages, committedVersion)
    }

    /**
     * Apply one page: map the DTOs to entities and hand them to the DAO
     * together with the watermarks (version, tier, resume cursor and
     * profile completeness).
     */
    private suspend fun applyPage(
        page: SyncPageDto,
        committedVersion: Long,
        cursor: String?,
        tier: String?,
        profileComplete: Boolean?,
    ) {
        trace("DB applyPage → upserting ${page.summary()}")
        syncDao.applyPage(
            page.manufacturers.map { it.toEntity() },
            page.generics.map { it.toEntity() },
            page.indications.map { it.toEntity() },
            page.brands.map { it.toEntity() },
            page.indication_generics.map { it.toEntity() },
            page.investigation_categories.map { it.toEntity() },
            page.investigations.map { it.toEntity() },
            committedVersion,
            cursor,
            tier,
            profileComplete,
        )
        trace("DB applyPage ✓ committed (db_version=$committedVersion, resume=${cursor != null})")
    }

    // Compact one-line summary for trace logs (counts only).
    private fun SyncPageDto.summary(): String {
        val n = manufacturers.size + generics.size + brands.size + indications.size +
            indication_generics.size + investigation_categories.size + investigations.size
        return "version=$version hasMore=$hasMore total=$n rows [" +
            "manufacturers=${manufacturers.size}, generics=${generics.size}, " +
            "brands=${brands.size}, indications=${indications.size}, " +
            "indicationGenerics=${indication_generics.size}, " +
            "investigationCategories=${investigation_categories.size}, " +
            "investigations=${investigations.size}]"
    }

    private companion object {
        // Safety bound on a single walk; hitting it pauses the walk, which
        // resumes from the stored cursor on the next sync.
        const val MAX_PAGES = 1000

        // Retry-After applied when a 429 arrives without a usable header.
        const val DEFAULT_RETRY_AFTER_SECONDS = 60L

        const val TAG = "CatalogueSync"
    }

    /** Step-by-step sync trace, logged only in debug builds. */
    private fun trace(message: String) {
        if (isDebugBuild()) Log.d(TAG, message)
    }
}
