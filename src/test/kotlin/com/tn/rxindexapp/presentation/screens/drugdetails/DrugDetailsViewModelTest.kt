/*
 * Checks the drug details view model against a catalogue fixture that is built at the full tier
 * and closed after each test. Each read builds a fresh view model, sends a load intent and waits
 * on its state flow until the monograph access settles. Later in the same test, a page synced at
 * the basic tier replaces what the full tier gave. A repository whose flow throws and an id the
 * catalogue lacks must both end in the Error state. A Compose test drives the real navigation
 * graph to check where the bottom bar's Search item leads.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.tn.rxindexapp.domain.model.DrugDetails
import com.tn.rxindexapp.domain.model.MonographAccess
import com.tn.rxindexapp.domain.repository.DrugRepository
import com.tn.rxindexapp.presentation.navigation.AppNavGraph
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.screens.CatalogueFixture
import com.tn.rxindexapp.presentation.screens.CatalogueFixture.Companion.NAPA
import com.tn.rxindexapp.presentation.screens.await
import com.tn.rxindexapp.presentation.screens.drugdetails.DrugDetailsContract.DrugDetailsState
import com.tn.rxindexapp.presentation.screens.drugdetails.DrugDetailsContract.Intent
import com.tn.rxindexapp.presentation.setAppContent
import kotlinx.coroutines.flow.flow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class DrugDetailsViewModelTest {
    private val fixture = CatalogueFixture(tier = "full")

    @get:Rule
    val rule = createComposeRule()

    @After
    fun tearDown() = fixture.close()

    /**
     * Builds a new view model on every call, so a read made after a sync sees the new rows and
     * none of an earlier instance's state.
     */
    private fun details(drugId: String): DrugDetails {
        val vm = fixture.viewModel<DrugDetailsViewModel>()
        vm.setEvent(Intent.LoadDrugDetails(drugId))
        // The predicate is false until the state is Success: a non-Success state makes the safe
        // cast null, and `let` then sees null. It also stays false while the access is still
        // LOADING, so the caller only ever gets details whose access is settled.
        val loaded = vm.state.await { s ->
            (s.drugDetailsState as? DrugDetailsState.Success)?.drug?.monographAccess.let { it != null && it != MonographAccess.LOADING }
        }
        // The cast cannot fail, because the wait above returns only a Success state.
        return (loaded.drugDetailsState as DrugDetailsState.Success).drug
    }

    @Test
    fun detailsShowTheGenericsSectionsAndTheBasicTierWithholdsTheMonograph() {
        val full = details(NAPA)
        assertEquals(MonographAccess.AVAILABLE, full.monographAccess)
        assertEquals("Fever and mild to moderate pain", full.indications)
        assertEquals(listOf("Adult dose", "Child dose"), full.dosageSections.map { it.title })
        assertEquals(listOf("Contraindications: Severe hepatic impairment"), full.warnings)

        // A basic-tier sync page carries the generic without its monograph columns.
        fixture.applyPage(listOf(CatalogueFixture.paracetamolBasic), tier = "basic")
        // This read comes after the basic page, so it reflects the generic without its monograph
        // columns.
        val basic = details(NAPA)
        assertEquals(MonographAccess.OFFLINE, basic.monographAccess)
        assertTrue(basic.dosageSections.isEmpty())
        assertTrue(basic.warnings.isEmpty())
    }

    @Test
    fun aLoadThatFailsShowsTheErrorWithItsRetry() {
        val failing = object : DrugRepository {
            override fun getDrugDetails(drugId: String) = flow<DrugDetails> { throw java.io.IOException("disk") }
        }
        val koin = fixture.koin
        // Builds the view model by hand so the throwing repository can replace the real one. The
        // other five dependencies come from the fixture's Koin graph.
        val vm = DrugDetailsViewModel(failing, koin.get(), SavedStateHandle(), koin.get(), koin.get(), koin.get())
        vm.setEvent(Intent.LoadDrugDetails(NAPA))
        // The IOException is raised only when the flow is collected, so reaching Error shows that
        // the load's failure path turns the exception into state.
        vm.state.await { it.drugDetailsState is DrugDetailsState.Error }

        // A saved brand that the catalogue no longer lists gives an empty flow.
        val gone = fixture.viewModel<DrugDetailsViewModel>()
        gone.setEvent(Intent.LoadDrugDetails("no-longer-listed"))
        gone.state.await { it.drugDetailsState is DrugDetailsState.Error }
    }

    @Test
    fun theBottomBarsSearchItemOpensTheIndexTheDetailsWereOpenedFrom() {
        lateinit var nav: NavHostController
        rule.setAppContent {
            nav = rememberNavController()
            AppNavGraph(nav)
        }
        // Waits up to five seconds for the graph to settle on Home before pushing routes on top of
        // it.
        rule.waitUntil(5_000) { nav.currentDestination?.route == Screen.Home.route }
        // Pushes Index first and then DrugDetails, so Index is the entry directly beneath the
        // details screen.
        rule.runOnIdle { nav.navigate(Screen.Index.route); nav.navigate(Screen.DrugDetails.createRoute(NAPA)) }
        // Matching on the click action as well as the text keeps plain "Search" text elsewhere on
        // screen from matching.
        rule.onNode(hasText("Search") and hasClickAction()).performClick()
        rule.waitUntil(5_000) { nav.currentDestination?.route == Screen.Index.route }
    }
}
