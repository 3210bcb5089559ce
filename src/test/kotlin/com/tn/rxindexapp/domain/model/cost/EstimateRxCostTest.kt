/*
 * Tests estimateRxCost on three items: two catalogue medicines with regimens, and one custom
 * medicine that has no catalogue price.
 */
package com.tn.rxindexapp.domain.model.cost

import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.dosing.DosageUnit
import com.tn.rxindexapp.domain.model.dosing.DoseAmount
import com.tn.rxindexapp.domain.model.dosing.Frequency
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.domain.model.dosing.TreatmentDuration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EstimateRxCostTest {

    @Test
    fun sumsTheBrandsPricesOverEachCourse() {
        // Napa at 1+0+1 for 5 days gives 10 tablets. Seclo once a day for one week gives 7, though
        // no amount is set.
        val items = listOf(
            PrescriptionItem.DatabaseMedicine(
                medicineId = "napa",
                name = "Napa",
                regimen = Regimen(
                    amount = DoseAmount(1.0, DosageUnit.TABLET),
                    frequency = Frequency.MorningNoonNight(1.0, 0.0, 1.0),
                    duration = TreatmentDuration.For(5, TreatmentDuration.Unit.DAYS),
                ),
            ),
            PrescriptionItem.DatabaseMedicine(
                medicineId = "seclo",
                name = "Seclo",
                regimen = Regimen(
                    frequency = Frequency.TimesPerDay(1),
                    duration = TreatmentDuration.For(1, TreatmentDuration.Unit.WEEKS),
                ),
            ),
            PrescriptionItem.CustomMedicine(name = "Herbal syrup"),
        )

        // Prices come in as text, with the currency mark before the number in one and after it in
        // the other. The expected total of 47 shows both parse to 1.20 and 5.
        val estimate = estimateRxCost(items, mapOf("napa" to "৳ 1.20", "seclo" to "5 Tk"))

        // 10 tablets × 1.20 + 7 capsules × 5
        assertEquals(47.0, estimate.total, 1e-9)
        // The custom medicine keeps its place at index 2 and is marked skipped, and the estimate
        // is flagged partial.
        assertEquals(SkipReason.CUSTOM_MEDICINE, estimate.lines[2].skipped)
        assertTrue(estimate.partial)
    }
}
