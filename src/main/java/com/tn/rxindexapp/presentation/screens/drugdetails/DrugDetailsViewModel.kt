package com.tn.rxindexapp.presentation.screens.drugdetails

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.domain.model.NavigationItem
import com.tn.rxindexapp.domain.repository.DrugRepository
import com.tn.rxindexapp.domain.repository.MedicineRepository
import com.tn.rxindexapp.presentation.base.MviViewModel
import com.tn.rxindexapp.util.analytics.AnalyticsTracker
import com.tn.rxindexapp.util.logging.ErrorLogger
import com.tn.rxindexapp.util.network.ConnectivityChecker
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectIndexed
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

/**
 * ViewModel for the Drug Details screen.
 *
 * Manages UI state, user intents, and side effects following the MVI pattern.
 *
 * @property drugRepository Repository for accessing drug data
 * @property savedStateHandle State handle for surviving process death
 * @property analyticsTracker Tracker for analytics events
 * @property errorLogger Logger for error tracking
 * @property connectivityChecker Checker for network connectivity status
 */
class DrugDetailsViewModel(
    private val drugRepository: DrugRepository,
    private val medicineRepository: MedicineRepository,
    private val savedStateHandle: SavedStateHandle,
    private val analyticsTracker: AnalyticsTracker,
    private val errorLogger: ErrorLogger,
    private val connectivityChecker: ConnectivityChecker,
) : MviViewModel<DrugDetailsContract.State, DrugDetailsContract.Intent, DrugDetailsContract.Effect>() {

    /**
     * This holds the single observation of the saved flag. Each load cancels and replaces it, so
     * only the most recent drugId feeds isSaved.
     */
    private var savedStateJob: Job? = null

    private var loadJob: Job? = null

    companion object {
        private const val TAG = "DrugDetailsViewModel"

        // SavedStateHandle keys
        private const val KEY_DRUG_ID = "drug_id"
        /**
         * Only the drug id and the expanded flag are persisted. The details themselves are fetched
         * again when the screen is rebuilt after process death.
         */
        private const val KEY_INDICATIONS_EXPANDED = "indications_expanded"
    }

    /**
     * The restored flag is applied before any load is launched. A missing key means the section
     * starts collapsed.
     */
    init {
        // Restore UI state from SavedStateHandle
        val isIndicationsExpanded = savedStateHandle.get<Boolean>(KEY_INDICATIONS_EXPANDED) ?: false

        // Initialize state with restored values
        setState {
            copy(isIndicationsExpanded = isIndicationsExpanded)
        }

        // Auto-load drug details if drugId is in SavedStateHandle
        val drugId = savedStateHandle.get<String>(KEY_DRUG_ID)
        // With no stored id, nothing loads until a LoadDrugDetails intent arrives, and
        // drugDetailsState stays at its initial value.
        if (drugId != null) {
            loadDrugDetails(drugId)
        }

        errorLogger.logDebug(TAG, "DrugDetailsViewModel initialized")
    }

    /**
     * These defaults are overridden in init by values restored from the SavedStateHandle.
     */
    override fun createInitialState(): DrugDetailsContract.State {
        return DrugDetailsContract.State()
    }

    override fun handleEvent(event: DrugDetailsContract.Intent) {
        when (event) {
            is DrugDetailsContract.Intent.LoadDrugDetails -> loadDrugDetails(event.drugId)
            is DrugDetailsContract.Intent.RetryLoadDrugDetails -> retryLoadDrugDetails()
            is DrugDetailsContract.Intent.ToggleIndicationsExpanded -> toggleIndicationsExpanded()
            is DrugDetailsContract.Intent.AddToPrescription -> handleAddToPrescription()
            is DrugDetailsContract.Intent.ToggleSaveDrug -> handleToggleSaveDrug()
            is DrugDetailsContract.Intent.ShowBrandAlternatives -> handleShowBrandAlternatives()
            is DrugDetailsContract.Intent.NavigationItemSelected -> handleNavigationItemSelected(
                event.item,
            )
            is DrugDetailsContract.Intent.NavigateBack -> handleNavigateBack()
        }
    }

    /**
     * Handle NavigateBack intent.
     *
     * Triggers navigation back to previous screen and logs back button tap.
     */
    private fun handleNavigateBack() {
        errorLogger.logDebug(TAG, "Navigating back")
        analyticsTracker.trackEvent("drug_details_back_button")
        setEffect { DrugDetailsContract.Effect.NavigateBack }
    }

    /**
     * Load drug details from the repository.
     *
     * Saves the drugId to SavedStateHandle and fetches drug details from the repository.
     * Updates the UI state with each loaded result.
     *
     * @param drugId The unique identifier of the drug to load
     */
    private fun loadDrugDetails(drugId: String) {
        // Save drugId to SavedStateHandle
        savedStateHandle[KEY_DRUG_ID] = drugId

        // Observe saved state for this drug
        observeSaveState(drugId)

        // Being offline does not stop the fetch. The toast is shown and the repository flow is
        // still collected. A flow error is logged; if no details were shown, drugDetailsState then
        // becomes Error, whose screen offers a retry.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            errorLogger.logDebug(TAG, "Loading drug details for drugId: $drugId")

            // Check network connectivity
            val isOnline = connectivityChecker.isOnline()
            if (!isOnline) {
                setEffect {
                    DrugDetailsContract.Effect.ShowToast("No internet connection")
                }
            }

            // Update UI state to reflect connectivity
            setState {
                copy(isEnriching = isOnline)
            }

            // Load drug details from repository
            drugRepository.getDrugDetails(drugId)
                .catch { exception ->
                    errorLogger.logError(
                        tag = TAG,
                        message = "Failed to load drug details: ${exception.message}",
                        context = mapOf("drug_id" to drugId)
                    )
                }
                .onCompletion { cause ->
                    // A flow that ends without details, because it failed (caught above) or because
                    // the catalogue no longer lists the brand, leaves Error and its retry.
                    setState {
                        val empty = cause == null && drugDetailsState is DrugDetailsContract.DrugDetailsState.Loading
                        copy(isEnriching = false, drugDetailsState = if (empty) DrugDetailsContract.DrugDetailsState.Error("Unable to load drug details.") else drugDetailsState)
                    }
                }
                .collectIndexed { index, drugDetails ->
                    // Update state to Success
                    setState {
                        // Each emission replaces the whole Success state. isSaved is kept in its
                        // own field, fed by a separate observer, so a later emission of details
                        // never resets it.
                        copy(
                            drugDetailsState = DrugDetailsContract.DrugDetailsState.Success(drugDetails),
                            // isSaved will be updated by observeSaveState
                        )
                    }

                    // Only the first emission is tracked and stored as recent
                    if (index == 0) {
                        // Track success event
                        analyticsTracker.trackEvent(
                            eventName = "drug_details_load_success",
                            params = mapOf(
                                "drug_id" to drugId,
                                "drug_name" to drugDetails.brandName
                            )
                        )

                        // Save to recent medicines
                        medicineRepository.saveRecentMedicine(
                            medicineId = drugDetails.id,
                            brandName = drugDetails.brandName,
                            genericName = drugDetails.genericName,
                            manufacturer = drugDetails.manufacturer,
                        )
                    }
                }
        }
    }

    /**
     * Retry loading drug details after a failure.
     *
     * Gets the drugId from SavedStateHandle and retries the load operation.
     * If drugId is not available, shows an error.
     */
    private fun retryLoadDrugDetails() {
        // Retry depends on the id stored by an earlier loadDrugDetails call. That id survives
        // process death because it lives in the SavedStateHandle. Each retry runs a full load
        // again, so the first emission is tracked and saved as a recent medicine once more.
        val drugId = savedStateHandle.get<String>(KEY_DRUG_ID)

        if (drugId != null) {
            errorLogger.logInfo(TAG, "Retrying drug details load for drugId: $drugId")

            // Track retry event
            analyticsTracker.trackEvent(
                eventName = "drug_details_retry_load",
                params = mapOf("drug_id" to drugId)
            )

            // Call loadDrugDetails again
            loadDrugDetails(drugId)
        } else {
            // This branch is reached only when no load has ever stored an id in this handle, so
            // there is nothing to retry against.
            errorLogger.logError(
                tag = TAG,
                message = "Cannot retry: drugId not found in saved state",
                context = mapOf("error_type" to "state_restoration_error")
            )

            // Track state restoration error
            analyticsTracker.trackError(
                errorType = "state_restoration_error",
                errorMessage = "Drug ID not found in saved state during retry"
            )

            // Show error
            setEffect {
                DrugDetailsContract.Effect.ShowError("Unable to retry. Please go back and try again.")
            }
        }
    }

    /**
     * Toggle the expanded/collapsed state of the indications section.
     *
     * Updates the UI state, saves to SavedStateHandle, and tracks analytics.
     */
    private fun toggleIndicationsExpanded() {
        // The new flag comes from the current state inside the reducer and is also written to the
        // SavedStateHandle, so the section reopens the same way after process death.
        setState {
            val newExpandedState = !this.isIndicationsExpanded

            // Save to SavedStateHandle
            savedStateHandle[KEY_INDICATIONS_EXPANDED] = newExpandedState

            // Log UI interaction
            errorLogger.logDebug(TAG, "Toggled indications expanded state to: $newExpandedState")

            // Log analytics event
            val eventName = if (newExpandedState) {
                "drug_details_indications_expanded"
            } else {
                "drug_details_indications_collapsed"
            }
            analyticsTracker.trackEvent(
                eventName = eventName,
                params = mapOf("is_expanded" to newExpandedState)
            )

            copy(isIndicationsExpanded = newExpandedState)
        }
    }

    /**
     * Handle AddToPrescription intent.
     *
     * Validates that drug details are loaded, logs the action,
     * tracks analytics, and emits a navigation effect.
     * If drug details are not loaded, shows a toast message.
     */
    private fun handleAddToPrescription() {
        // This reads a snapshot of the current state. Any value other than Success falls through
        // to the else branch, so navigation never fires without a loaded drug id.
        val currentState = state.value.drugDetailsState

        when (currentState) {
            is DrugDetailsContract.DrugDetailsState.Success -> {
                errorLogger.logInfo(TAG, "Navigating to add prescription for drug: ${currentState.drug.id}")

                // Track analytics event
                analyticsTracker.trackEvent(
                    eventName = "drug_details_add_to_prescription",
                    params = mapOf(
                        "drug_id" to currentState.drug.id, 
                        "drug_name" to currentState.drug.brandName
                    )
                )

                // Emit navigation effect
                setEffect {
                    DrugDetailsContract.Effect.NavigateToAddPrescription(currentState.drug.id)
                }
            }
            else -> {
                errorLogger.logWarning(
                    tag = TAG,
                    message = "Cannot add to prescription: drug details not loaded",
                    context = mapOf("state" to currentState.toString())
                )

                setEffect {
                    DrugDetailsContract.Effect.ShowToast("Please wait for drug details to load")
                }
            }
        }
    }

    /**
     * Handle ShowBrandAlternatives intent.
     *
     * Validates that drug details are loaded, logs the action,
     * tracks analytics, and emits a navigation effect.
     * If drug details are not loaded, shows a toast message.
     */
    private fun handleShowBrandAlternatives() {
        // This guard is the same as in handleAddToPrescription. Only a Success state carries the
        // drug id needed for the navigation effect.
        val currentState = state.value.drugDetailsState

        when (currentState) {
            is DrugDetailsContract.DrugDetailsState.Success -> {
                errorLogger.logInfo(TAG, "Navigating to brand alternatives for drug: ${currentState.drug.id}")

                // Track analytics event
                analyticsTracker.trackEvent(
                    eventName = "drug_details_show_alternatives",
                    params = mapOf(
                        "drug_id" to currentState.drug.id, 
                        "drug_name" to currentState.drug.brandName
                    )
                )

                // Emit navigation effect
                setEffect {
                    DrugDetailsContract.Effect.NavigateToBrandAlternatives(currentState.drug.id)
                }
            }
            else -> {
                errorLogger.logWarning(
                    tag = TAG,
                    message = "Cannot show alternatives: drug details not loaded",
                    context = mapOf("state" to currentState.toString())
                )

                setEffect {
                    DrugDetailsContract.Effect.ShowToast("Please wait for drug details to load")
                }
            }
        }
    }

    /**
     * Observe saved state for a drug.
     *
     * Cancels any existing observation job and starts observing the saved state
     * for the given drugId. Updates the state with the saved state changes.
     *
     * @param drugId The unique identifier of the drug to observe
     */
    private fun observeSaveState(drugId: String) {
        // Cancel existing observation
        savedStateJob?.cancel()

        // Start new observation
        savedStateJob = viewModelScope.launch {
            // The catch logs the error and ends the flow quietly. After a failure, isSaved stops
            // updating until the next load starts a new observation.
            medicineRepository.observeIsMedicineSaved(drugId)
                .catch { error ->
                    errorLogger.logError(
                        tag = TAG,
                        message = "Failed to observe save state",
                        context = mapOf("drug_id" to drugId, "error" to (error.message ?: ""))
                    )
                }
                .collect { isSaved ->
                    setState { copy(isSaved = isSaved) }
                }
        }
    }

    /**
     * Handle ToggleSaveDrug intent.
     *
     * Toggles the saved state of the current drug by persisting it to the repository.
     * Tracks analytics and shows toast messages.
     */
    private fun handleToggleSaveDrug() {
        val currentState = state.value.drugDetailsState

        // Validation: Ensure drug details are loaded
        if (currentState !is DrugDetailsContract.DrugDetailsState.Success) {
            // Saving needs the loaded drug's fields, so any state other than Success is turned
            // away with a toast and leaves the repository untouched.
            setEffect {
                DrugDetailsContract.Effect.ShowToast("Please wait for drug details to load")
            }
            return
        }

        val drug = currentState.drug
        // The state is not flipped here. isSaved changes only when observeSaveState sees the
        // repository update, so nowSaved is the opposite of whatever that observer last reported
        // when the tap arrived.
        val nowSaved = !state.value.isSaved

        viewModelScope.launch {
            // Any exception from either repository call goes to onFailure, which shows a toast
            // instead of failing the coroutine. The choice of save or unsave was fixed before
            // launch, so it does not depend on state changes made while the call runs.
            runCatching {
                if (nowSaved) {
                    medicineRepository.saveMedicine(
                        medicineId = drug.id,
                        brandName = drug.brandName,
                        genericName = drug.genericName,
                        strength = drug.strength,
                        manufacturer = drug.manufacturer,
                    )
                } else {
                    medicineRepository.unsaveMedicine(drugId = drug.id)
                }
            }.onSuccess {
                analyticsTracker.trackEvent(
                    eventName = "drug_details_toggle_save",
                    params = mapOf(
                        "drug_id" to drug.id,
                        "drug_name" to drug.brandName,
                        "is_saved" to nowSaved,
                    ),
                )

                setEffect {
                    DrugDetailsContract.Effect.ShowToast(
                        if (nowSaved) "Saved" else "Removed from saved"
                    )
                }
            }.onFailure { exception ->
                errorLogger.logError(
                    tag = TAG,
                    message = "Failed to toggle save state",
                    context = mapOf(
                        "drug_id" to drug.id,
                        "target_state" to nowSaved.toString(),
                        "error" to (exception.message ?: "")
                    )
                )

                setEffect {
                    DrugDetailsContract.Effect.ShowToast("Unable to update saved status")
                }
            }
        }
    }

    /**
     * Handle NavigationItemSelected intent.
     *
     * Updates the selected navigation item in the state and emits a navigation effect.
     * Also logs the selection and tracks analytics.
     *
     * @param item The navigation item that was selected
     */
    private fun handleNavigationItemSelected(item: NavigationItem) {
        errorLogger.logDebug(TAG, "Navigation item selected: $item")

        // Track analytics event
        analyticsTracker.trackEvent(
            eventName = "drug_details_navigation_tab",
            params = mapOf("navigation_item" to item.name)
        )

        // Update state with selected item using setState DSL
        setState { copy(selectedNavigationItem = item) }

        // Emit navigation effect
        setEffect {
            DrugDetailsContract.Effect.NavigateToSection(item)
        }
    }
}
