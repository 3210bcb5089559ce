package com.tn.rxindexapp.presentation.screens.drugdetails

import com.tn.rxindexapp.domain.model.DrugDetails
import com.tn.rxindexapp.domain.model.MonographAccess
import com.tn.rxindexapp.presentation.screens.CatalogueFixture
import com.tn.rxindexapp.presentation.screens.CatalogueFixture.Companion.NAPA
import com.tn.rxindexapp.presentation.screens.await
import com.tn.rxindexapp.presentation.screens.drugdetails.DrugDetailsContract.DrugDetailsState
import com.tn.rxindexapp.presentation.screens.drugdetails.DrugDetailsContract.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DrugDetailsViewModelTest {
    private val fixture = CatalogueFixture(tier = "full")

    @After
    fun tearDown() = fixture.close()

    private fun details(drugId: String): DrugDetails {
        val vm = fixture.viewModel<DrugDetailsViewModel>()
        vm.setEvent(Intent.LoadDrugDetails(drugId))
        val loaded = vm.state.await { s ->
            (s.drugDetailsState as? DrugDetailsState.Success)?.drug?.monographAccess.let { it != null && it != MonographAccess.LOADING }
        }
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
        val basic = details(NAPA)
        assertEquals(MonographAccess.OFFLINE, basic.monographAccess)
        assertTrue(basic.dosageSections.isEmpty())
        assertTrue(basic.warnings.isEmpty())
    }
}
