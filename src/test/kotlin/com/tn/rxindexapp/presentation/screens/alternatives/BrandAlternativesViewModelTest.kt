/*
 * Tests the alternatives view model over the full-tier catalogue fixture. Loading Napa lists the
 * other paracetamol brands, and the sort toggle reverses their order.
 */
package com.tn.rxindexapp.presentation.screens.alternatives

import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueSyncDao
import com.tn.rxindexapp.data.local.database.entity.catalogue.BrandEntity
import com.tn.rxindexapp.presentation.screens.CatalogueFixture
import com.tn.rxindexapp.presentation.screens.CatalogueFixture.Companion.NAPA
import com.tn.rxindexapp.presentation.screens.alternatives.BrandAlternativesContract.Intent
import com.tn.rxindexapp.presentation.screens.alternatives.BrandAlternativesContract.LoadState
import com.tn.rxindexapp.presentation.screens.await
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class BrandAlternativesViewModelTest {
    private val fixture = CatalogueFixture(tier = "full")

    @After
    fun tearDown() = fixture.close()

    @Test
    fun alternativesListOtherBrandsOfTheSameGenericInTheChosenOrder() {
        // The most popular alternative, named in lower case, still sorts by name among the others.
        runBlocking {
            // Adds a fourth paracetamol brand with the highest popularity and a lower-case name,
            // to show that neither popularity nor letter case moves it out of name order.
            fixture.koin.get<CatalogueSyncDao>().upsertBrands(listOf(BrandEntity(
                id = "b-bexo", slug = "bexo", name = "bexo", dosage_form = "Tablet", strength = "500 mg", pack_size = null,
                price = "1", popularity = 9, generic_uuid = "g-paracetamol", manufacturer_uuid = null, status = "ACTIVE", row_version = 1,
            )))
        }
        val vm = fixture.viewModel<BrandAlternativesViewModel>()
        vm.setEvent(Intent.LoadAlternatives(NAPA))
        val loaded = vm.state.await { it.loadState == LoadState.Success }
        assertEquals("Paracetamol", loaded.genericName)
        // Napa itself is left out. Ace, bexo, Fast is alphabetical ignoring case, while a
        // case-sensitive order would put bexo last.
        assertEquals(listOf("Ace", "bexo", "Fast"), loaded.brands.map { it.brandName })

        vm.setEvent(Intent.ToggleSortOrder)
        // Waits on the sort-order flag and not on the list, then checks that the list is the exact
        // reverse.
        val reversed = vm.state.await { it.sortOrder == SortOrder.DESCENDING }
        assertEquals(listOf("Fast", "bexo", "Ace"), reversed.brands.map { it.brandName })
    }
}
