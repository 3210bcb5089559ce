/*
 * Drives the drug index view model through a catalogue fixture at the full tier. A query matches
 * brands by name and by generic. Marking a result as opened makes it the only entry listed once
 * the query is cleared.
 */
package com.tn.rxindexapp.presentation.screens.index

import com.tn.rxindexapp.presentation.screens.CatalogueFixture
import com.tn.rxindexapp.presentation.screens.CatalogueFixture.Companion.ACE
import com.tn.rxindexapp.presentation.screens.CatalogueFixture.Companion.FAST
import com.tn.rxindexapp.presentation.screens.CatalogueFixture.Companion.NAPA
import com.tn.rxindexapp.presentation.screens.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class DrugIndexViewModelTest {
    private val fixture = CatalogueFixture(tier = "full")

    @After
    fun tearDown() = fixture.close()

    @Test
    fun searchFindsABrandByNameAndByGenericAndRecordsTheOpenedOne() {
        val vm = fixture.viewModel<DrugIndexViewModel>()

        vm.onQueryChange("napa")
        assertEquals(listOf(NAPA), vm.state.await { it.medicines.isNotEmpty() }.medicines.map { it.id })

        vm.onQueryChange("paracetamol")
        // Waits for at least three results. The set comparison then requires exactly these three
        // ids, in any order.
        val byGeneric = vm.state.await { it.medicines.size >= 3 }.medicines
        assertEquals(setOf(NAPA, ACE, FAST), byGeneric.map { it.id }.toSet())

        vm.onOpened(byGeneric.first { it.id == ACE })
        vm.clearQuery()
        // With the query cleared, the list must hold exactly ACE, the brand passed to onOpened.
        vm.state.await { s -> s.medicines.map { it.id } == listOf(ACE) }
    }
}
