/*
 * Signs in to the settings harness's server and drives the doctor profile view model, making every
 * edit on the Main dispatcher. One test renames the doctor, adds a second chamber and saves, then
 * checks the server's chambers and active id. The other test, for a verified doctor, shows that a
 * BMDC change raises a pending identity change and that the profile is pushed only after
 * confirmation.
 */
package com.tn.rxindexapp.presentation.screens.profile

import com.tn.rxindexapp.presentation.eventually
import com.tn.rxindexapp.presentation.screens.settings.signInTo
import com.tn.rxindexapp.presentation.screens.settings.withSettingsApp
import com.tn.rxindexapp.presentation.screens.settings.VerificationState
import com.tn.rxindexapp.presentation.screens.settings.SettingsState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.junit.Test

class DoctorProfileViewModelTest {

    @Test
    fun editTheProfileAndMakeASecondChamberActive() = withSettingsApp { koin, server ->
        signInTo(koin, server)
        val vm = koin.get<DoctorProfileViewModel>()
        // Waits for the profile to load before any edit is made.
        eventually("loaded") { vm.loaded.value }
        // Edits come from the window's thread, as on screen.
        withContext(Dispatchers.Main) {
            vm.setName("Dr. Jane Roe")
            vm.setBmdc("A-12345")
            // Names the chamber that is active now. After addChamber, the active id points to the
            // new chamber, which the next edit renames.
            vm.setChamberName(vm.profile.value.activeChamber.id, "Popular Diagnostic")
            vm.addChamber()
            vm.setChamberName(vm.profile.value.activeChamberId, "Ibn Sina")
            vm.save()
        }
        eventually("both chambers on the server, the second active") {
            // The server holds each chamber as JSON, so the name's string form includes its
            // quotes.
            server.chambers.size == 2 && server.chambers[server.activeChamberId]?.get("name")?.toString() == "\"Ibn Sina\""
        }
        assertEquals("Dr. Jane Roe", server.name)
        assertEquals("Ibn Sina", vm.profile.value.activeChamber.name)
    }

    @Test
    fun aVerifiedDoctorsBmdcChangeWaitsForConfirmation() = withSettingsApp { koin, server ->
        server.name = "Dr. Jane Roe"
        server.bmdc = "A-12345"
        server.verification = "VERIFIED"
        signInTo(koin, server)
        // The app refreshes the settings state once signed in (MainActivityViewModel).
        val settings = koin.get<SettingsState>()
        settings.refresh()
        eventually("verified") { settings.verification.value.status == VerificationState.Verified }
        val vm = koin.get<DoctorProfileViewModel>()
        eventually("loaded as verified") { vm.loaded.value && vm.profile.value.bmdc == "A-12345" }
        // Edits come from the window's thread, as on screen.
        withContext(Dispatchers.Main) { vm.setBmdc("A-54321") }
        eventually("asks to confirm") { vm.identityChangePending.value }
        // Counts profile pushes before saving, so a push made during the save would raise the
        // count.
        val pushes = server.calls.count { it.startsWith("PUT me/profile") }
        withContext(Dispatchers.Main) { vm.save() }
        Thread.sleep(300)
        // Checks that nothing was pushed: after 300 ms, the count must be unchanged.
        assertEquals("no push before confirming", pushes, server.calls.count { it.startsWith("PUT me/profile") })
        withContext(Dispatchers.Main) { vm.confirmIdentityChange() }
        // Confirming sends the held change, and the server then holds the new number.
        eventually("pushed after confirming") { server.bmdc == "A-54321" }
        assertFalse(vm.identityChangePending.value)
    }
}
