/*
 * Checks, against StandInServer through withStartApp, that a device token stored locally before
 * sign-in is posted exactly once after sign-in, then deleted on the server and cleared from Prefs
 * at sign-out.
 */
package com.tn.rxindexapp.domain.firebase

import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.presentation.MainActivityViewModel
import com.tn.rxindexapp.presentation.eventually
import com.tn.rxindexapp.presentation.signIn
import com.tn.rxindexapp.presentation.withStartApp
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceTokenTest {
    @Test
    fun aStoredTokenIsSentOnceAtSignInAndRemovedAtSignOut() = withStartApp { koin, server ->
        val prefs = koin.get<Prefs>()
        // The token is stored before the view model is created, so it is already there when
        // sign-in happens.
        koin.get<DeviceTokenRepository>().rememberTokenLocally("token-1")
        koin.get<MainActivityViewModel>() // the program registers the stored token on sign-in
        val sent = { server.calls.filter { it.startsWith("POST") && it.contains("user_device_token") } }

        signIn(koin, server)
        eventually("the token was sent") { sent().isNotEmpty() }
        // The half-second pause gives a second post time to arrive, so the count below catches a
        // duplicate and not only the first send.
        delay(500)
        assertEquals(1, sent().size)
        assertTrue(sent().single().contains("token-1"))

        koin.get<DoctorProfileRepository>().signOut()
        assertEquals(1, server.calls.count { it.startsWith("DELETE") && it.contains("token-1") })
        assertNull(prefs.getFcmToken())
    }
}
