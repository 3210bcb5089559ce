package com.tn.rxindexapp.presentation.screens.profile

import com.tn.rxindexapp.presentation.eventually
import com.tn.rxindexapp.presentation.screens.settings.signInTo
import com.tn.rxindexapp.presentation.screens.settings.withSettingsApp
import org.junit.Assert.assertEquals
import org.junit.Test

class DoctorProfileViewModelTest {

    @Test
    fun editTheProfileAndMakeASecondChamberActive() = withSettingsApp { koin, server ->
        signInTo(koin, server)
        val vm = koin.get<DoctorProfileViewModel>()
        eventually("loaded") { vm.loaded.value }
        vm.setName("Dr. Jane Roe")
        vm.setBmdc("A-12345")
        vm.setChamberName(vm.profile.value.activeChamber.id, "Popular Diagnostic")
        vm.addChamber()
        vm.setChamberName(vm.profile.value.activeChamberId, "Ibn Sina")
        vm.save()
        eventually("both chambers on the server, the second active") {
            server.chambers.size == 2 && server.chambers[server.activeChamberId]?.get("name")?.toString() == "\"Ibn Sina\""
        }
        assertEquals("Dr. Jane Roe", server.name)
        assertEquals("Ibn Sina", vm.profile.value.activeChamber.name)
    }
}
