/*
 * Backs the saved screen by turning user intents into state updates or one-shot effects. Two
 * repository flows feed the state: saved medicines become the medicine list, and prescription
 * drafts become both the full prescription list and a short list of recent patient records. Each
 * flow runs in its own job, and that job is cancelled before a reload starts a new collector.
 * Reusing a prescription first fetches it and loads it into the shared draft store, then asks the
 * UI to open the builder.
 */
package com.tn.rxindexapp.presentation.screens.saved

import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.model.SavedMedicine
import com.tn.rxindexapp.domain.repository.MedicineRepository
import com.tn.rxindexapp.domain.repository.PrescriptionRepository
import com.tn.rxindexapp.presentation.base.MviViewModel
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.presentation.screens.saved.SavedContract.ListState
import com.tn.rxindexapp.presentation.screens.saved.mapper.toPatientRecordUi
import com.tn.rxindexapp.presentation.screens.saved.mapper.toSavedPrescriptionUi
import com.tn.rxindexapp.presentation.screens.saved.model.MedicineType
import com.tn.rxindexapp.presentation.screens.saved.model.SavedMedicineUi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class SavedViewModel(
    private val prescriptionRepository: PrescriptionRepository,
    private val medicineRepository: MedicineRepository,
    private val rxDraftStore: RxDraftStore
) : MviViewModel<SavedContract.State, SavedContract.Intent, SavedContract.Effect>() {

    /**
     * Holds the running medicines collector so a reload can cancel it; without this, an old and a
     * new collector would both write medicinesState.
     */
    private var medicinesJob: Job? = null
    private var prescriptionsJob: Job? = null

    /**
     * LoadSaved shows both lists as Loading, then starts both observers, so neither can emit before
     * Loading is set.
     */
    init {
        handleEvent(SavedContract.Intent.LoadSaved)
    }

    override fun createInitialState(): SavedContract.State = SavedContract.State()

    override fun handleEvent(event: SavedContract.Intent) {
        when (event) {
            // Retry takes the same path as the first load, so it resets both lists to Loading and
            // restarts both observers.
            SavedContract.Intent.LoadSaved, SavedContract.Intent.RetryLoadSaved -> loadSaved()
            is SavedContract.Intent.TabSelected -> setState { copy(selectedTab = event.tab) }
            is SavedContract.Intent.SearchQueryChanged -> setState { copy(prescriptionSearchQuery = event.query) }
            is SavedContract.Intent.SavedMedicineClicked -> setEffect { SavedContract.Effect.NavigateToDrugDetails(event.medicineId) }
            is SavedContract.Intent.ViewMedicineDetails -> setEffect { SavedContract.Effect.NavigateToDrugDetails(event.medicineId) }
            is SavedContract.Intent.UnsaveMedicine -> unsaveMedicine(event.medicineId)
            is SavedContract.Intent.PatientRecordClicked -> reusePrescription(event.prescriptionId)
            is SavedContract.Intent.PrescriptionClicked -> reusePrescription(event.prescriptionId)
            is SavedContract.Intent.DeletePrescription -> deletePrescription(event.prescriptionId)
        }
    }

    /**
     * This marks both lists as Loading and restarts both observers, which replace that with
     * Success or Error.
     */
    private fun loadSaved() {
        setState { copy(medicinesState = ListState.Loading, prescriptionsState = ListState.Loading) }
        observePrescriptions()
        observeSavedMedicines()
    }

    private fun observeSavedMedicines() {
        // Cancelling first keeps exactly one collector per list, even when retry is pressed
        // repeatedly.
        medicinesJob?.cancel()
        medicinesJob = viewModelScope.launch {
            // catch only handles errors from upstream, and the flow ends after one, so the list
            // stays in Error until LoadSaved or RetryLoadSaved runs again.
            medicineRepository.observeSavedMedicines()
                .catch { error ->
                    setState { copy(medicinesState = ListState.Error(error.message ?: "Failed to load saved medicines")) }
                }
                .collect { medicines ->
                    setState { copy(medicinesState = ListState.Success(medicines.map { it.toSavedMedicineUi() })) }
                }
        }
    }

    private fun observePrescriptions() {
        prescriptionsJob?.cancel()
        prescriptionsJob = viewModelScope.launch {
            // collectLatest cancels the handling of an older emission if a newer one arrives
            // first, so only the latest drafts reach the state.
            prescriptionRepository.observeDrafts()
                .catch { error ->
                    setState { copy(prescriptionsState = ListState.Error(error.message ?: "Failed to load prescriptions")) }
                }
                .collectLatest { prescriptions ->
                    val sorted = prescriptions.sortedByDescending { it.updatedAt }
                    // Both fields come from the same newest-first list. For example, 8 drafts give
                    // 5 recent patient records and 8 prescription rows, while 3 drafts give 3 of
                    // each.
                    setState {
                        copy(
                            recentPatientRecords = sorted.take(MAX_RECENT_RECORDS).map { it.toPatientRecordUi() },
                            prescriptionsState = ListState.Success(sorted.map { it.toSavedPrescriptionUi() })
                        )
                    }
                }
        }
    }

    private fun unsaveMedicine(medicineId: String) {
        viewModelScope.launch {
            // The outcome is reported only as a toast; the list itself changes only through the
            // saved-medicines observer.
            runCatching { medicineRepository.unsaveMedicine(medicineId) }
                .onSuccess { setEffect { SavedContract.Effect.ShowToast("Removed from saved") } }
                .onFailure { setEffect { SavedContract.Effect.ShowToast("Unable to remove from saved") } }
        }
    }

    private fun reusePrescription(prescriptionId: String) {
        viewModelScope.launch {
            when (val response = prescriptionRepository.getPrescriptionById(prescriptionId)) {
                is ApiResponse.Success -> {
                    // The draft store is filled before the effect is sent, so the builder can read
                    // the prescription as soon as it opens.
                    rxDraftStore.loadFrom(response.data)
                    setEffect { SavedContract.Effect.OpenRxBuilder }
                }

                is ApiResponse.Error -> setEffect { SavedContract.Effect.ShowToast(response.message) }
                else -> setEffect { SavedContract.Effect.ShowToast("Unable to open prescription") }
            }
        }
    }

    private fun deletePrescription(prescriptionId: String) {
        viewModelScope.launch {
            // The prescriptions state is left untouched here; the list changes only through the
            // drafts observer, and this method only reports the result.
            when (val response = prescriptionRepository.deleteDraft(prescriptionId)) {
                is ApiResponse.Success -> setEffect { SavedContract.Effect.ShowToast("Draft deleted") }
                is ApiResponse.Error -> setEffect { SavedContract.Effect.ShowToast(response.message) }
                else -> setEffect { SavedContract.Effect.ShowToast("Unable to delete prescription") }
            }
        }
    }

    /**
     * A blank manufacturer such as "  " becomes null. The type is always ALLOPATHIC, and the price
     * is not filled from the saved record.
     */
    private fun SavedMedicine.toSavedMedicineUi(): SavedMedicineUi {
        return SavedMedicineUi(
            medicineId = medicineId,
            brandName = brandName,
            genericName = genericName,
            strength = strength,
            manufacturer = manufacturer?.takeUnless { it.isBlank() },
            type = MedicineType.ALLOPATHIC,
            pricePerUnit = ""
        )
    }

    private companion object {
        /**
         * Caps the recent patient records; the full prescription list is not limited by it.
         */
        const val MAX_RECENT_RECORDS = 5
    }
}
