/*
 * Runs on the StartHarness app instead of the settings one and signs in with signIn. Sign-out must
 * clear both tokens and the stored doctor id, call auth/logout exactly once and emit
 * identityChanged. A verification request must carry its number and show Pending, and a visibility
 * toggle must send a PUT whose result the card then shows.
 */
package com.tn.rxindexapp.presentation.screens.settings

import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.presentation.eventually
import com.tn.rxindexapp.presentation.signIn
import com.tn.rxindexapp.presentation.withStartApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test

class SettingsTest {

    @Test
    fun signOutClearsTheSession() = withStartApp { koin, server ->
        signIn(koin, server)
        val prefs = koin.get<Prefs>()
        assertEquals("doc-1", prefs.getDoctorUserId())
        val session = koin.get<DoctorSessionManager>()
        // Sign-out ends by announcing the identity change; the graph is torn down only after it.
        val finished = CoroutineScope(Dispatchers.Default).async(start = CoroutineStart.UNDISPATCHED) {
            session.identityChanged.first()
        }
        koin.get<SettingsViewModel>().logout()
        eventually("signed out") {
            session.currentAccessToken() == null && session.currentRefreshToken() == null && prefs.getDoctorUserId() == null
        }
        // Exactly one logout call, so a duplicate would fail the test.
        eventually("logout reached the server") { server.count("auth/logout") == 1 }
        // Fails after 5 seconds if identityChanged never fires.
        withTimeout(5_000) { finished.await() }
    }

    @Test
    fun verificationRequestAndVisibilityReachTheApi() = withStartApp { koin, server ->
        signIn(koin, server)
        val prefs = koin.get<Prefs>()
        val state = koin.get<SettingsState>()
        state.requestVerification("A-12345")
        eventually("request sent") { server.calls.any { "me/verification/request" in it && "A-12345" in it } }
        eventually("pending") { state.verification.value.status == VerificationState.Pending }
        // Toggle once the request has settled, as a click would come: the result is stored after
        // the repository's in-memory copy, which replaces the whole card, has gone out.
        eventually("result stored") { prefs.verificationJson.first()?.contains("Pending") == true }
        state.setPublicVisible(true)
        eventually("visibility sent") {
            server.calls.any { it.startsWith("PUT ") && "me/public-profile/visibility" in it && "\"isPublic\":true" in it }
        }
        // The in-memory card must reflect the toggle once the PUT has been seen.
        assertEquals(true, state.verification.value.publicProfileVisible)
    }
}
