package com.tn.rxindexapp.presentation.screens.indications

import com.tn.rxindexapp.presentation.screens.CatalogueFixture
import com.tn.rxindexapp.presentation.screens.CatalogueFixture.Companion.FEVER
import com.tn.rxindexapp.presentation.screens.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class IndicationBrandsViewModelTest {
    private val fixture = CatalogueFixture(tier = "full")

    @After
    fun tearDown() = fixture.close()

    private fun loaded(): IndicationBrandsState {
        val vm = fixture.viewModel<IndicationBrandsViewModel>()
        vm.load(FEVER)
        return vm.state.await { !it.isLoading && it.name.isNotEmpty() }
    }

    @Test
    fun anIndicationListsItsBrandsAndLocksThemOnTheBasicTier() {
        val full = loaded()
        assertEquals("Fever", full.name)
        assertFalse(full.locked)
        assertEquals(listOf("Ace", "Fast", "Napa"), full.brands.map { it.name })

        fixture.applyPage(emptyList(), tier = "basic")
        assertTrue(loaded().locked)
    }
}
