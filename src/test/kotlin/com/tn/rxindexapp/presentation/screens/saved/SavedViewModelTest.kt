/*
 * Drives one medicine through two view models built from the same fixture catalogue. The details
 * screen loads NAPA and toggles it saved, and the toggle is sent only after the details reach
 * Success. The saved screen must then list exactly that medicine by brand name. Unsaving it from
 * the saved screen must leave its list empty.
 */
package com.tn.rxindexapp.presentation.screens.saved

import com.tn.rxindexapp.presentation.screens.CatalogueFixture
import com.tn.rxindexapp.presentation.screens.CatalogueFixture.Companion.NAPA
import com.tn.rxindexapp.presentation.screens.await
import com.tn.rxindexapp.presentation.screens.drugdetails.DrugDetailsContract
import com.tn.rxindexapp.presentation.screens.drugdetails.DrugDetailsViewModel
import com.tn.rxindexapp.presentation.screens.saved.SavedContract.ListState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class SavedViewModelTest {
    private val fixture = CatalogueFixture(tier = "full")

    /**
     * Closes the fixture after every test, whether the test passed or failed.
     */
    @After
    fun tearDown() = fixture.close()

    @Test
    fun aSavedMedicineShowsUnderSavedAndRemovingItTakesItAway() {
        val details = fixture.viewModel<DrugDetailsViewModel>()
        details.setEvent(DrugDetailsContract.Intent.LoadDrugDetails(NAPA))
        details.state.await { it.drugDetailsState is DrugDetailsContract.DrugDetailsState.Success }
        details.setEvent(DrugDetailsContract.Intent.ToggleSaveDrug)

        val saved = fixture.viewModel<SavedViewModel>()
        // A Success with no items would not yet show the save, so the wait asks for at least one
        // item before the brand names are compared.
        val shown = saved.state.await { (it.medicinesState as? ListState.Success)?.items?.isNotEmpty() == true }
        assertEquals(listOf("Napa"), (shown.medicinesState as ListState.Success).items.map { it.brandName })

        saved.setEvent(SavedContract.Intent.UnsaveMedicine(NAPA))
        saved.state.await { (it.medicinesState as? ListState.Success)?.items?.isEmpty() == true }
    }
}
