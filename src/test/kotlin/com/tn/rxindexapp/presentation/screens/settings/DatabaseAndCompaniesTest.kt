/*
 * Checks that a catalogue page served by SettingsServer lands in the local catalogue. It also
 * checks that preferred companies, once ordered and saved, both reach the account and reorder
 * brand search. The page holds two makers, one generic and two brands: Napa from Beximco with
 * popularity 90, and Ace from Square with popularity 10. Ace leading the search after Square is
 * put first with boost on is what the boost has to bring about.
 */
package com.tn.rxindexapp.presentation.screens.settings

import com.tn.rxindexapp.domain.model.PreferredCompany
import com.tn.rxindexapp.domain.repository.CatalogueSyncRepository
import com.tn.rxindexapp.domain.repository.SyncOutcome
import com.tn.rxindexapp.presentation.eventually
import com.tn.rxindexapp.presentation.screens.builder.RxBuilderViewModel
import com.tn.rxindexapp.presentation.screens.settings.SettingsServer.Companion.obj
import com.tn.rxindexapp.presentation.screens.settings.companies.PreferredCompaniesViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DatabaseAndCompaniesTest {

    /**
     * A manufacturer row in the sync page's shape, active at row version 1.
     */
    private fun maker(id: String, name: String) = obj("id" to id, "name" to name, "status" to "ACTIVE", "row_version" to 1)
    /**
     * A brand row; both brands share the paracetamol generic, dosage form, strength and price, so
     * only their maker and popularity tell them apart.
     */
    private fun brand(id: String, name: String, maker: String, popularity: Int) = obj(
        "id" to id, "slug" to id, "name" to name, "dosage_form" to "Tablet", "strength" to "500 mg", "price" to "1.20",
        "popularity" to popularity, "generic_uuid" to "g-paracetamol", "manufacturer_uuid" to maker,
        "status" to "ACTIVE", "row_version" to 1,
    )

    /**
     * A single full-tier page at version 1 with hasMore false, so one sync takes all of it.
     */
    private val page = obj(
        "version" to 1, "since" to 0, "hasMore" to false, "tier" to "full",
        "manufacturers" to JsonArray(listOf(maker("m-beximco", "Beximco Pharmaceuticals Ltd."), maker("m-square", "Square Pharmaceuticals Ltd."))),
        "generics" to JsonArray(listOf(obj("id" to "g-paracetamol", "slug" to "paracetamol", "name" to "Paracetamol",
            "popularity" to 10, "status" to "ACTIVE", "row_version" to 1))),
        "brands" to JsonArray(listOf(brand("b-napa", "Napa", "m-beximco", 90), brand("b-ace", "Ace", "m-square", 10))),
    )

    /** Sync now, as the database screen runs it. */
    private suspend fun syncNow(koin: org.koin.core.Koin): SyncOutcome = koin.get<CatalogueSyncRepository>().sync()

    @Test
    fun syncNowFillsTheCatalogue() = withSettingsApp { koin, server ->
        signInTo(koin, server)
        server.cataloguePage = page
        val outcome = syncNow(koin)
        // Accepts either outcome; the count check below is what proves the rows arrived.
        assertTrue("updated: $outcome", outcome is SyncOutcome.Updated || outcome is SyncOutcome.UpToDate)
        eventually("catalogue filled") { koin.get<CatalogueSyncRepository>().status().medicineCount == 2 }
    }

    @Test
    fun preferredCompaniesSaveTheirOrderAndBoostSearch() = withSettingsApp { koin, server ->
        signInTo(koin, server)
        server.cataloguePage = page
        syncNow(koin)
        val vm = koin.get<PreferredCompaniesViewModel>()
        // A collector keeps preference live for the value reads below, and it is cancelled at the
        // end.
        val watch = CoroutineScope(Dispatchers.Default).launch { vm.preference.collect {} }
        // The screen first pulls the account's list and adopts it; a person adds after that.
        eventually("account list pulled") { server.called("GET", "me/preferred-manufacturers") }
        // The GET being recorded does not mean its reply has been adopted yet; the pause gives the
        // adoption time, so it cannot replace the edits that follow.
        Thread.sleep(300)
        // One edit at a time, each seen on screen before the next, as a person makes them.
        vm.add(PreferredCompany("m-beximco", "Beximco Pharmaceuticals Ltd."))
        eventually("first kept") { vm.preference.value.companies.size == 1 }
        vm.add(PreferredCompany("m-square", "Square Pharmaceuticals Ltd."))
        eventually("both kept") { vm.preference.value.companies.size == 2 }
        // Moves index 1 (Square) to index 0, giving Square, then Beximco.
        vm.move(1, 0)
        eventually("ordered") { vm.preference.value.companies.map { it.id } == listOf("m-square", "m-beximco") }
        vm.setBoostOn(true)
        eventually("boost on") { vm.preference.value.boostOn }
        vm.save()
        eventually("saved to the account") {
            // The PUT body must name m-square before m-beximco: m-square's index has to be at
            // least 0 and below m-beximco's, so a missing m-square (index -1) also fails.
            server.calls.any { it.startsWith("PUT me/preferred-manufacturers") && it.indexOf("m-square") in 0 until it.indexOf("m-beximco") }
        }
        // dirty going false shows the edits now count as saved.
        eventually("clean") { !vm.preference.value.dirty }

        val builder = koin.get<RxBuilderViewModel>()
        val results = CoroutineScope(Dispatchers.Default).launch { builder.results.collect {} }
        builder.onQueryChange("a") // brand search matches brand names (Napa, Ace), not the generic
        // Results follow the query change asynchronously; Ace must lead even though Napa's
        // popularity is 90 against Ace's 10.
        eventually("Square's brand leads") { builder.results.value.firstOrNull()?.name == "Ace" }
        // Checks the full order, so Napa must still be listed, just behind Ace.
        assertEquals(listOf("Ace", "Napa"), builder.results.value.map { it.name })
        results.cancel()
        watch.cancel()
    }
}
