/*
 * Saves and syncs one prescription through the shared harness and clears the draft store. It then
 * checks that the search view model finds the prescription by patient name and by server serial,
 * and that opening it in edit mode loads it back into the builder.
 */
package com.tn.rxindexapp.presentation.screens.prescriptions

import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.presentation.screens.builder.SERVER_SERIAL
import com.tn.rxindexapp.presentation.screens.builder.awaitUntil
import com.tn.rxindexapp.presentation.screens.builder.buildAndHandOver
import com.tn.rxindexapp.presentation.screens.builder.withRxApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test

class PrescriptionSearchViewModelTest {

    @Test
    fun findsTheSavedPrescriptionByNameAndBySerialAndOpensItInTheBuilder() = withRxApp { koin, _ ->
        val id = buildAndHandOver(koin)
        val store = koin.get<RxDraftStore>()
        // Clearing the draft means the later wait on the patient name can only pass if opening the
        // search hit reloads the builder.
        store.clear()
        val search = koin.get<PrescriptionSearchViewModel>()

        search.setQuery("rahima")
        // Waits until searching has settled with results. The `single()` then requires exactly one
        // run across all groups.
        val byName = withTimeout(15_000) { search.state.first { !it.settling && it.groups.isNotEmpty() } }
        val hit = byName.groups.flatMap { it.runs }.single().head.summary
        assertEquals(id, hit.id)

        // The serial here is the one the mock server assigned on upload, so this match can only
        // come from the synced row.
        search.setQuery(SERVER_SERIAL)
        val bySerial = withTimeout(15_000) { search.state.first { !it.settling && it.groups.isNotEmpty() } }
        assertEquals(id, bySerial.groups.flatMap { it.runs }.single().head.summary.id)

        search.open(hit, OpenMode.EDIT)
        awaitUntil("the builder to hold it") { store.state.value.patientName == "Rahima Begum" }
        assertEquals(listOf("Napa", "Seclo"), store.state.value.medicines.map { it.name })
    }
}
