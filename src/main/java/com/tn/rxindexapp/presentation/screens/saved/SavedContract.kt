/*
 * Defines the saved screen's MVI contract: the intents the UI sends, an immutable state with the
 * selected tab and two separately loading lists, and one-shot effects. Each list starts as Loading
 * and later becomes Success or Error. The state derives the filtered prescriptions from its search
 * query on every read instead of storing them.
 */
package com.tn.rxindexapp.presentation.screens.saved

import com.tn.rxindexapp.presentation.base.MviEffect
import com.tn.rxindexapp.presentation.base.MviIntent
import com.tn.rxindexapp.presentation.base.MviState
import com.tn.rxindexapp.presentation.screens.saved.model.PatientRecordUi
import com.tn.rxindexapp.presentation.screens.saved.model.SavedMedicineUi
import com.tn.rxindexapp.presentation.screens.saved.model.SavedPrescriptionUi

object SavedContract {
    enum class Tab { MEDICINES, PRESCRIPTIONS }

    sealed class Intent : MviIntent {
        data object LoadSaved : Intent()
        data object RetryLoadSaved : Intent()

        data class TabSelected(val tab: Tab) : Intent()

        data class SearchQueryChanged(val query: String) : Intent()

        data class SavedMedicineClicked(val medicineId: String) : Intent()
        data class ViewMedicineDetails(val medicineId: String) : Intent()
        data class UnsaveMedicine(val medicineId: String) : Intent()

        data class PatientRecordClicked(val prescriptionId: String) : Intent()

        data class PrescriptionClicked(val prescriptionId: String) : Intent()
        data class DeletePrescription(val prescriptionId: String) : Intent()
    }

    /**
     * Covariance plus Nothing lets the single Loading and Error objects fit any ListState<T>
     * field.
     */
    sealed class ListState<out T> {
        data object Loading : ListState<Nothing>()
        data class Success<T>(val items: List<T>) : ListState<T>()
        data class Error(val message: String) : ListState<Nothing>()
    }

    data class State(
        val selectedTab: Tab = Tab.MEDICINES,

        val medicinesState: ListState<SavedMedicineUi> = ListState.Loading,
        val recentPatientRecords: List<PatientRecordUi> = emptyList(),

        val prescriptionsState: ListState<SavedPrescriptionUi> = ListState.Loading,
        val prescriptionSearchQuery: String = "",
    ) : MviState {

        /**
         * Recomputed on each access; it is empty while the prescriptions are still loading or have
         * failed.
         */
        val filteredPrescriptions: List<SavedPrescriptionUi>
            get() {
                val all = (prescriptionsState as? ListState.Success)?.items ?: emptyList()
                // Trimming makes " ab " match like "ab", so it matches a patient named "Abby"
                // regardless of case.
                val q = prescriptionSearchQuery.trim()
                // A blank or whitespace-only query returns every loaded prescription unfiltered.
                if (q.isEmpty()) return all

                return all.filter { p ->
                    p.patientName.contains(q, ignoreCase = true) ||
                            p.shortId.contains(q, ignoreCase = true) ||
                            p.drugsSummary.contains(q, ignoreCase = true)
                }
            }
    }

    sealed class Effect : MviEffect {
        data class NavigateToDrugDetails(val medicineId: String) : Effect()
        data object OpenRxBuilder : Effect()
        data class ShowToast(val message: String) : Effect()
    }
}
