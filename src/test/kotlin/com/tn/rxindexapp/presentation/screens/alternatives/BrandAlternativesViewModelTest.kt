package com.tn.rxindexapp.presentation.screens.alternatives

import com.tn.rxindexapp.presentation.screens.CatalogueFixture
import com.tn.rxindexapp.presentation.screens.CatalogueFixture.Companion.NAPA
import com.tn.rxindexapp.presentation.screens.alternatives.BrandAlternativesContract.Intent
import com.tn.rxindexapp.presentation.screens.alternatives.BrandAlternativesContract.LoadState
import com.tn.rxindexapp.presentation.screens.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class BrandAlternativesViewModelTest {
    private val fixture = CatalogueFixture(tier = "full")

    @After
    fun tearDown() = fixture.close()

    @Test
    fun alternativesListOtherBrandsOfTheSameGenericInTheChosenOrder() {
        val vm = fixture.viewModel<BrandAlternativesViewModel>()
        vm.setEvent(Intent.LoadAlternatives(NAPA))
        val loaded = vm.state.await { it.loadState == LoadState.Success }
        assertEquals("Paracetamol", loaded.genericName)
        assertEquals(listOf("Ace", "Fast"), loaded.brands.map { it.brandName })

        vm.setEvent(Intent.ToggleSortOrder)
        val reversed = vm.state.await { it.sortOrder == SortOrder.DESCENDING }
        assertEquals(listOf("Fast", "Ace"), reversed.brands.map { it.brandName })
    }
}
