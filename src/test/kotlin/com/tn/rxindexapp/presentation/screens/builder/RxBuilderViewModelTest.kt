/*
 * Tests the prescription builder view model through withRxApp. It covers saving and uploading a
 * draft, the duplicate-generic alert, the cost estimate from catalogue prices, and the follow-up
 * editor. The builder, RxDraftStore and RxPreviewViewModel come from the same Koin graph, so the
 * preview acts on the draft the builder edits, found by draftId. PrescriptionDao shows the state
 * each step leaves in the stored row.
 */
package com.tn.rxindexapp.presentation.screens.builder

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tn.rxindexapp.data.local.database.dao.PrescriptionDao
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueSyncDao
import com.tn.rxindexapp.data.local.database.entity.catalogue.BrandEntity
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.model.dosing.DosageUnit
import com.tn.rxindexapp.domain.model.dosing.DoseAmount
import com.tn.rxindexapp.domain.model.dosing.Frequency
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.domain.model.dosing.TreatmentDuration
import com.tn.rxindexapp.presentation.screens.builder.clinical.ClinId
import com.tn.rxindexapp.presentation.screens.builder.clinical.FollowUpEditor
import com.tn.rxindexapp.presentation.screens.builder.clinical.fuDate
import com.tn.rxindexapp.presentation.screens.builder.clinical.fuText
import com.tn.rxindexapp.presentation.screens.preview.RxPreviewViewModel
import com.tn.rxindexapp.ui.theme.RxindexTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class RxBuilderViewModelTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun prescriptionIsSavedDirtyThenSyncedWithTheServersSerial() = withRxApp { koin, _ ->
        val builder = koin.get<RxBuilderViewModel>()
        builder.onNameChange("Rahima Begum")
        builder.onAgeChange("34")
        builder.addMedicine(tablet("b-napa", "Napa", "Paracetamol", twiceDaily(5)))
        builder.addMedicine(tablet("b-seclo", "Seclo", "Omeprazole", twiceDaily(14)))
        builder.addClinLine(ClinId.CC, "Fever for 3 days")
        builder.setFollowUpNote("Come back with the CBC report")
        // The draft's id is the key for every row lookup below.
        val id = koin.get<RxDraftStore>().draftId
        val dao = koin.get<PrescriptionDao>()

        // The builder's own save keeps a local draft.
        builder.saveDraft()
        awaitUntil("the draft row") { dao.getById(id)?.localOnly == true }

        // Handing over saves it for upload; signed out, the sync pushes nothing and it stays dirty.
        val preview = koin.get<RxPreviewViewModel>()
        preview.sharePdf()
        awaitUntil("the dirty row") { dao.getById(id)?.let { it.dirty && !it.localOnly } == true }
        assertTrue(uploads.isEmpty())

        // Saving tokens signs the session in, so the next share runs a sync that pushes the row.
        koin.get<DoctorSessionManager>().saveSession("access-token", "refresh-token")
        preview.sharePdf()
        // Uploaded: the row is clean and carries the serial the server assigned.
        awaitUntil("the synced row") { dao.getById(id)?.dirty == false && saved(koin, id).serial == SERVER_SERIAL }
        // Exactly one upload was made, and it carries the patient's name.
        assertTrue(uploads.single().contains("Rahima Begum"))
        // The prescription read back keeps the medicines in the order they were added, along with
        // the first one's regimen, the chief complaint and the follow-up note.
        val rx = saved(koin, id)
        assertEquals(listOf("Napa", "Seclo"), rx.medicines.map { it.name })
        assertEquals(twiceDaily(5), rx.medicines.first().regimen)
        assertEquals(listOf("Fever for 3 days"), rx.clinical.cc)
        assertEquals("Come back with the CBC report", rx.clinical.followUp.note)
    }

    @Test
    fun safetyCheckFlagsTwoBrandsOfOneGeneric() = withRxApp { koin, _ ->
        val builder = koin.get<RxBuilderViewModel>()
        builder.addMedicine(tablet("b-azithral", "Azithral", "Azithromycin"))
        builder.addMedicine(tablet("b-zimax", "Zimax", "Azithromycin"))
        // Alerts come from a flow, so the test takes its first non-empty value within 15 s instead
        // of reading it at once.
        val alerts = withTimeout(15_000) { builder.alerts.first { it.isNotEmpty() } }
        // Two brands of the same generic give a single alert that lists both brand names.
        assertEquals("Duplicate medicine", alerts.single().title)
        assertTrue(alerts.single().detail.contains("Azithral, Zimax"))
    }

    @Test
    fun costEstimateSumsTheBrandsPrices() = withRxApp { koin, _ ->
        koin.get<CatalogueSyncDao>().upsertBrands(
            listOf(brand("b-napa", "Napa", "1.20"), brand("b-fexo", "Fexo", "8")),
        )
        val builder = koin.get<RxBuilderViewModel>()
        // 1+0+1 for 5 days: 10 tablets at 1.20.
        builder.addMedicine(tablet("b-napa", "Napa", "Paracetamol", twiceDaily(5)))
        // Once a day for 7 days: 7 tablets at 8.
        builder.addMedicine(tablet("b-fexo", "Fexo", "Fexofenadine", Regimen(
            amount = DoseAmount(1.0, DosageUnit.TABLET),
            frequency = Frequency.TimesPerDay(1),
            duration = TreatmentDuration.For(7, TreatmentDuration.Unit.DAYS),
        )))
        // Waits until both medicines have a cost line, since earlier values may hold only one.
        val cost = withTimeout(15_000) { builder.cost.first { it.lines.size == 2 } }
        // 10 × 1.20 = 12 and 7 × 8 = 56. Both brands are priced, so the estimate isn't partial.
        assertEquals(12.0 + 56.0, cost.total, 0.001)
        assertFalse(cost.partial)
    }

    @Test
    fun followUpOneMonthShowsItsReturnDateAndReadsOnTheRx() = withRxApp { koin, _ ->
        val builder = koin.get<RxBuilderViewModel>()
        // Hosts only FollowUpEditor, fed by the builder's draft flow, so a click goes through the
        // builder and back into the shown state.
        rule.setContent {
            val draft by builder.draft.collectAsState()
            RxindexTheme {
                FollowUpEditor(draft.clinical.followUp, false, builder::setFollowUpWhen, builder::setFollowUpDate, builder::setFollowUpNote)
            }
        }
        rule.onNodeWithText("1 month").performClick()
        // The expected date comes from fuDate when the test runs, so the check holds on any day.
        rule.onNodeWithText("Return by ${fuDate("1 month")}").assertExists()
        // fuText with bengali set to false renders the stored follow-up as the prescription reads
        // it.
        assertEquals("After 1 month · ${fuDate("1 month")}", fuText(builder.draft.value.clinical.followUp, bengali = false))
    }

    /**
     * Builds brand rows where only id, name and price vary, and each gets a generic id built from
     * its own id.
     */
    private fun brand(id: String, name: String, price: String) = BrandEntity(
        id = id, slug = id, name = name, dosage_form = "Tablet", strength = "500 mg", pack_size = null,
        price = price, popularity = 0, generic_uuid = "g-$id", manufacturer_uuid = null, status = "ACTIVE", row_version = 1,
    )
}
