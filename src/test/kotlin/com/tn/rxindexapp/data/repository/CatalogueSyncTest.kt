/*
 * Tests CatalogueSyncRepository.sync in two ways. One test runs against the local test server
 * through withStubApp. The others use withMockApp, which starts the full global Koin graph with a
 * MockEngine and a saved session, and logs the path and query of every catalogue request. With
 * that log, a test can assert exactly which requests a sync made, which shows when blocking,
 * throttling or a restart stops requests or repeats them. The outcomes checked are UpToDate,
 * Updated with a page count, Blocked after a 403, Throttled after a 429, and a new walk after a
 * rejected cursor.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.StubBackend
import com.tn.rxindexapp.data.remote.network.BaseUrlProvider
import com.tn.rxindexapp.data.remote.network.httpClientEngine
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.di.initKoin
import com.tn.rxindexapp.domain.repository.CatalogueSyncRepository
import com.tn.rxindexapp.domain.repository.SyncOutcome
import com.tn.rxindexapp.newHome
import com.tn.rxindexapp.signInAtStub
import com.tn.rxindexapp.util.nowMillis
import com.tn.rxindexapp.withStubApp
import io.ktor.client.engine.config
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform

class CatalogueSyncTest {

    @Test
    fun syncNeedsASessionThenFillsTheTablesFromPagedAnswers() = withStubApp { koin ->
        val sync = koin.get<CatalogueSyncRepository>()
        // With no session, sync reports UpToDate and the catalogue stays not ready.
        assertEquals(SyncOutcome.UpToDate, sync.sync())
        assertFalse(sync.isCatalogueReady())

        signInAtStub(koin)
        val outcome = sync.sync()
        // 66 rows at the stand-in's 30 rows a page.
        assertTrue("$outcome", outcome is SyncOutcome.Updated && outcome.pages == 3)
        // status reports the same version the sync returned, and it counts 26 medicines.
        val status = sync.status()
        assertEquals((outcome as SyncOutcome.Updated).version, status.version)
        assertEquals(26, status.medicineCount)
        // A second sync, with nothing new on the server, comes back UpToDate.
        assertEquals(SyncOutcome.UpToDate, sync.sync())
    }

    @Test
    fun a403BlocksTheAccountAnd429WaitsForRetryAfter() {
        withMockApp({ respond("{}", HttpStatusCode.Forbidden, json) }) { koin, calls ->
            val session = koin.get<DoctorSessionManager>()
            assertEquals(SyncOutcome.Blocked, koin.get<CatalogueSyncRepository>().sync())
            assertTrue(session.accountBlocked.value)
            // The account is flagged as blocked after the first 403, so the second sync returns
            // Blocked without sending a request and the log holds one entry.
            assertEquals(SyncOutcome.Blocked, koin.get<CatalogueSyncRepository>().sync())
            assertEquals(1, calls.size)
        }
        withMockApp({ req ->
            if (req.url.encodedPath.endsWith("version")) respond("""{"version":3,"tier":"basic"}""", HttpStatusCode.OK, json)
            else respond("{}", HttpStatusCode.TooManyRequests, headersOf(HttpHeaders.RetryAfter, "120"))
        }) { koin, calls ->
            val sync = koin.get<CatalogueSyncRepository>()
            // before and the later call to nowMillis bound the retry time. With Retry-After at 120
            // seconds, the time must lie between before plus 120000 and now plus 120000
            // milliseconds.
            val before = nowMillis()
            val outcome = sync.sync()
            assertTrue("$outcome", outcome is SyncOutcome.Throttled &&
                outcome.retryAtMillis in before + 120_000..nowMillis() + 120_000)
            assertTrue(sync.sync() is SyncOutcome.Throttled)
            // The throttled second sync sent nothing, so the log holds only the version probe and
            // a single sync page.
            assertEquals(listOf("/catalogue/version", "/catalogue/sync"), calls)
        }
        // A 429 on the version probe pauses syncing the same way.
        withMockApp({ respond("{}", HttpStatusCode.TooManyRequests, headersOf(HttpHeaders.RetryAfter, "120")) }) { koin, calls ->
            val sync = koin.get<CatalogueSyncRepository>()
            assertTrue(sync.sync() is SyncOutcome.Throttled)
            assertTrue(sync.sync() is SyncOutcome.Throttled)
            // The probe was sent only once; the second sync waited instead of probing again.
            assertEquals(listOf("/catalogue/version"), calls)
        }
    }

    @Test
    fun aRejectedCursorStartsTheWalkOver() {
        // Flips on the first request that carries a cursor, so only the first resumed page is
        // rejected.
        var rejected = false
        withMockApp({ req ->
            val cursor = req.url.parameters["cursor"]
            when {
                req.url.encodedPath.endsWith("version") -> respond("""{"version":5,"tier":"basic"}""", HttpStatusCode.OK, json)
                cursor == null -> respond(page(hasMore = true, cursor = "c1"), HttpStatusCode.OK, json)
                !rejected -> { rejected = true; respond("""{"restart":true}""", HttpStatusCode.BadRequest, json) }
                else -> respond(page(hasMore = false, cursor = null), HttpStatusCode.OK, json)
            }
        }) { koin, calls ->
            val outcome = koin.get<CatalogueSyncRepository>().sync()
            assertTrue("$outcome", outcome is SyncOutcome.Updated && outcome.version == 5L)
            // The walk runs as follows: probe, first page, rejected resume at c1, then the first
            // page again without a cursor, and a resume at c1 that succeeds.
            assertEquals(
                listOf("/catalogue/version", "/catalogue/sync", "/catalogue/sync?cursor=c1",
                    "/catalogue/sync", "/catalogue/sync?cursor=c1"),
                calls,
            )
        }
    }

    private val json = headersOf(HttpHeaders.ContentType, ContentType.Application.Json.toString())

    /**
     * Builds a sync page at version 5 with one manufacturer. The cursor is written as a JSON
     * string, or as null when absent.
     */
    private fun page(hasMore: Boolean, cursor: String?) =
        """{"version":5,"hasMore":$hasMore,"cursor":${cursor?.let { "\"$it\"" }},"tier":"basic",""" +
            """"manufacturers":[{"id":"m1","name":"Acme","status":"active","row_version":5}]}"""

    /** The program's Koin graph with a signed-in session and [handler] as the server. */
    private fun withMockApp(
        handler: suspend MockRequestHandleScope.(HttpRequestData) -> HttpResponseData,
        block: suspend (Koin, List<String>) -> Unit,
    ) = runBlocking {
        // The MockEngine handler may run on a thread other than the test's, so the log needs a
        // list that is safe to share between threads.
        val calls = CopyOnWriteArrayList<String>()
        // A new home for each run, so preferences and the database start empty.
        System.setProperty("user.home", newHome().path)
        // A live address, so the desktop connectivity check reads online; the MockEngine answers.
        BaseUrlProvider.baseUrl = StubBackend.url
        httpClientEngine = MockEngine.config {
            addHandler { req ->
                if ("catalogue" in req.url.encodedPath) calls += req.url.encodedPathAndQuery
                handler(req)
            }
        }
        // Clears any global graph left by an earlier test before initKoin starts a new one.
        stopKoin()
        initKoin()
        try {
            val koin = KoinPlatform.getKoin()
            // A saved session lets sync take its signed-in path without signing in at any server.
            koin.get<DoctorSessionManager>().saveSession("access", "refresh")
            block(koin, calls)
        } finally {
            stopKoin()
        }
    }
}
