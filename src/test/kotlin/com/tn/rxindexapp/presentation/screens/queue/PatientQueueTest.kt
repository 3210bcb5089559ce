/*
 * Tests the patient queue view model as the Koin graph builds it, against the stub backend. Each
 * test keeps the queue flow collected for as long as it runs and cancels the collector in a
 * finally block. The first test adds two patients, calls, skips and completes them, and reads the
 * statuses back with a forced refresh. It then starts a visit from a row, and a second start over
 * the same home with an unreachable backend must still show the cached board. Other tests check
 * that a demographic edit keeps the desk note and that out-of-range vitals are flagged.
 */
package com.tn.rxindexapp.presentation.screens.queue

import com.tn.rxindexapp.awaitTrue
import com.tn.rxindexapp.data.remote.api.response.QueueEntryDto
import com.tn.rxindexapp.data.remote.api.response.QueueVitalsDto
import com.tn.rxindexapp.domain.model.Gender
import com.tn.rxindexapp.newHome
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.presentation.screens.builder.StartVisitOutcome
import com.tn.rxindexapp.signInAtStub
import com.tn.rxindexapp.withStubApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The patient queue through PatientQueueViewModel as the Koin graph builds it, against the stand-in backend. */
class PatientQueueTest {

    /**
     * Reads the current snapshot of the queue. Each await polls it again rather than holding an
     * old list.
     */
    private fun PatientQueueViewModel.rows() = queue.value

    @Test
    fun queueIsFilledWorkedThroughAndStartsAVisit() {
        // One home folder serves both app starts, so the second start sees the board cached by the
        // first.
        val home = newHome()
        withStubApp(home) { koin ->
            signInAtStub(koin)
            val vm = koin.get<PatientQueueViewModel>()
            // Without a collector the queue flow may not update, so the rows would never reflect
            // the actions below.
            val job = launchCollect(vm)
            try {
                var added = 0
                // The callback reports success. Only true increments the counter.
                vm.addPatient(QueueEntryDraft(name = "Rahim Uddin", age = "42", sex = "male")) { if (it) added++ }
                awaitTrue("first patient added") { added == 1 }
                vm.addPatient(QueueEntryDraft(name = "Karima Begum", age = "30", sex = "female", urgent = true)) { if (it) added++ }
                awaitTrue("both patients listed") { added == 2 && vm.rows().size == 2 }
                // Tokens follow the order in which patients were added, so Rahim gets 1 and Karima
                // 2. Karima's urgent flag does not move her ahead in this list.
                assertEquals(listOf("Rahim Uddin" to 1, "Karima Begum" to 2), vm.rows().map { it.name to it.token })

                val rahim = vm.rows().first { it.name == "Rahim Uddin" }
                vm.changeStatus(rahim, QueueAction.Call)
                awaitTrue("Rahim called in") { vm.rows().first { it.id == rahim.id }.status == QueueStatus.Active }
                val karima = vm.rows().first { it.name == "Karima Begum" }
                vm.changeStatus(karima, QueueAction.Skip)
                awaitTrue("Karima skipped") { vm.rows().first { it.id == karima.id }.skipped }
                // Fetches Rahim's row again, because the earlier snapshot still holds his status
                // from before the call.
                vm.changeStatus(vm.rows().first { it.id == rahim.id }, QueueAction.Complete)
                awaitTrue("Rahim seen") { vm.rows().first { it.id == rahim.id }.status == QueueStatus.Seen }

                // The server holds the same statuses: a forced refresh reads them back.
                vm.forceRefresh()
                awaitTrue("statuses reached the server") {
                    vm.rows().first { it.id == rahim.id }.status == QueueStatus.Seen &&
                        vm.rows().first { it.id == karima.id }.skipped
                }

                val store = koin.get<RxDraftStore>()
                // Starting a visit from Karima's row seeds the draft store. The lines that follow
                // check that her name, her age as the string "30" and her sex, mapped from
                // "female" to FEMALE, were copied.
                assertEquals(StartVisitOutcome.Seeded, vm.startPrescription(vm.rows().first { it.id == karima.id }))
                val draft = store.state.value
                assertEquals("Karima Begum", draft.patientName)
                assertEquals("30", draft.age)
                assertEquals(Gender.FEMALE, draft.gender)
            } finally {
                job.cancel()
            }
        }
        // Offline: a new start of the app with an unreachable backend still shows the cached board.
        withStubApp(home, baseUrl = "http://127.0.0.1:9/") { koin ->
            val vm = koin.get<PatientQueueViewModel>()
            val job = launchCollect(vm)
            try {
                awaitTrue("cached board shown") { vm.rows().map { it.name }.toSet() == setOf("Rahim Uddin", "Karima Begum") }
                // Showing the cached rows does not count as a failed load.
                assertFalse(vm.loadFailed.value)
            } finally {
                job.cancel()
            }
        }
    }

    @Test
    fun editingDemographicsKeepsTheDeskNote() {
        withStubApp { koin ->
            signInAtStub(koin, phone = "+8801712340016")
            val vm = koin.get<PatientQueueViewModel>()
            val job = launchCollect(vm)
            try {
                vm.addPatient(QueueEntryDraft(name = "Rahim Uddin", age = "40", notes = "brought old reports"))
                awaitTrue("patient listed") { vm.rows().size == 1 }
                val rahim = vm.rows().single()
                var saved = 0
                // Changes only the age. The draft comes from the row, so the desk note goes back
                // with it.
                vm.editPatient(rahim.id, rahim.toDraft().copy(age = "41")) { if (it) saved++ }
                awaitTrue("age saved, note kept") { saved == 1 && vm.rows().single().age == 41 }
                // The desk note stays as the single complaint after the age edit.
                assertEquals(listOf("brought old reports"), vm.rows().single().complaints)
                vm.editPatient(rahim.id, vm.rows().single().toDraft().copy(notes = "fasting")) { if (it) saved++ }
                // A typed note replaces the earlier one rather than being added beside it.
                awaitTrue("typed note saved") { saved == 2 && vm.rows().single().complaints == listOf("fasting") }
            } finally {
                job.cancel()
            }
        }
    }

    @Test
    fun vitalOutsideItsRangeIsFlagged() {
        val dto = QueueEntryDto(id = "q1", token = 1, name = "A", vitals = QueueVitalsDto(bp = "150/95", pulse = 80))
        // The first row has a blood pressure of 150/95 and a pulse of 80. The second has only
        // 118/76.
        val patient = listOf(dto, dto.copy(id = "q2", vitals = QueueVitalsDto(bp = "118/76"))).toPatients()
        // Only the blood pressure is flagged, as "High". A pulse of 80 raises no flag.
        assertEquals(listOf("High"), patient[0].flaggedVitals().map { it.shortLabel })
        assertTrue(patient[1].flaggedVitals().isEmpty())
        // The Attention filter with an empty query keeps only the row that has a flagged vital.
        assertEquals(listOf("q1"), patient.applyFilter(QueueFilter.Attention, "").map { it.id })
    }
}

/** Keeps the view model's queue flow collected, as the screen does. */
private fun launchCollect(vm: PatientQueueViewModel) =
    CoroutineScope(Dispatchers.Default).launch { vm.queue.collect {} }
