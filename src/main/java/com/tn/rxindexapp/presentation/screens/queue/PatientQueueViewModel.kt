package com.tn.rxindexapp.presentation.screens.queue

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.PrescriptionRepository
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.presentation.screens.builder.StartVisitOutcome
import com.tn.rxindexapp.presentation.screens.builder.hasWork

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The Patient Queue VM. The state lives in [QueueBoardState]; this is the doctor's
 * view of it plus starting prescriptions, status changes and opening past prescriptions.
 */
class PatientQueueViewModel(
    private val profileRepository: DoctorProfileRepository,
    private val board: QueueBoardState,
    private val draftStore: RxDraftStore,
    private val prescriptionRepository: PrescriptionRepository,
    private val prefs: Prefs,
) : ViewModel() {

    /** The one-off assistant notice — lives on prefs, so once is once for good. */
    val showAssistantNotice: StateFlow<Boolean> = prefs.assistantNoticeSeen
        .map { seen -> !seen }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /** Rows merged with the local prescription store's history. */
    val queue: StateFlow<List<QueuePatient>> = combine(
        board.board,
        prescriptionRepository.observePrescriptions(),
    ) { rows, written -> rows.withHistory(written) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), board.board.value)
    val loading: StateFlow<Boolean> = board.loading
    val refreshing: StateFlow<Boolean> = board.refreshing
    val syncedAt: StateFlow<Long?> = board.syncedAt

    /** The serial's day under view. */
    val selectedDate: StateFlow<String?> = board.date

    /** The last load failed — the screen's offline notice. */
    val loadFailed: StateFlow<Boolean> = board.loadFailed

    /**
     * Placed before session, profile and _toast are initialised, which is fine because refresh()
     * only touches board and viewModelScope.
     */
    init {
        // Fetch on first entry while the board is still empty.
        if (board.board.value.isEmpty()) refresh()
    }
    /**
     * Taken once when the ViewModel is built, so it stays fixed for this ViewModel's lifetime.
     */
    val session: QueueSession = currentQueueSession()
    /**
     * Reads DoctorProfile.EMPTY until the repository first emits, and again after 5 s with no
     * collectors.
     */
    val profile: StateFlow<DoctorProfile> = profileRepository.observeProfile()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DoctorProfile.EMPTY)

    /**
     * trySend never suspends: toasts wait in the buffer while no screen collects, and once it is
     * full, new ones are dropped. With receiveAsFlow each toast goes to one collector only.
     */
    private val _toast = Channel<String>(Channel.BUFFERED)
    val toast: Flow<String> = _toast.receiveAsFlow()

    /** Remembers the assistant notice as seen. */
    fun dismissAssistantNotice() {
        viewModelScope.launch { prefs.setAssistantNoticeSeen(true) }
    }

    /** Re-query another serial day — the calendar's pick. */
    fun selectDate(date: String) {
        viewModelScope.launch { board.selectDate(date) }
    }

    /** Refreshes the board. */
    fun refresh() {
        viewModelScope.launch { board.refresh() }
    }

    /** Refreshes the board, forcing a fetch. */
    fun forceRefresh() {
        viewModelScope.launch { board.refresh(true) }
    }

    /** The queue row as of now, for the Start screen. Null once it's gone. */
    fun patient(id: String): QueuePatient? = queue.value.firstOrNull { it.id == id }

    /** Start a fresh prescription for this patient; the outcome tells the screen what happened. */
    fun startPrescription(patient: QueuePatient): StartVisitOutcome =
        draftStore.startVisit(patient.toVisitSeed())

    /** Change Status; the outcome is toasted. */
    fun changeStatus(patient: QueuePatient, action: QueueAction) {
        viewModelScope.launch {
            val ok = board.setStatus(patient.id, action)
            _toast.trySend(if (ok) action.done else action.failed)
        }
    }

    /** "+ Add Patient"; [onDone] learns whether it worked. */
    fun addPatient(draft: QueueEntryDraft, onDone: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            val ok = board.addPatient(draft)
            _toast.trySend(if (ok) "Added to the serial" else "Couldn’t add this patient")
            onDone(ok)
        }
    }

    /** "Edit Patient Details"; [onDone] learns whether it worked. */
    fun editPatient(id: String, draft: QueueEntryDraft, onDone: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            val ok = board.editPatient(id, draft)
            _toast.trySend(if (ok) "Details updated" else "Couldn’t save these details")
            onDone(ok)
        }
    }

    /** "Cancel": removes the entry from the serial. */
    fun cancelPatient(patient: QueuePatient) {
        viewModelScope.launch {
            val ok = board.cancelPatient(patient.id)
            _toast.trySend(
                if (ok) "Removed from the serial"
                else "Couldn’t remove — only a waiting patient can be cancelled",
            )
        }
    }

    /**
     * Open one of Past Prescriptions. Over a tab with work in it nothing happens and
     * [false] comes back — the caller's cue to confirm.
     *
     * [onOpened] runs once the prescription is in the prescriber. A failed fetch
     * navigates nowhere and toasts.
     */
    fun openPastPrescription(past: PastPrescription, onOpened: () -> Unit): Boolean {
        // The draft state is read directly, so an open tab with work blocks the load until the
        // caller confirms through openPastPrescriptionReplacing.
        if (draftStore.state.value.hasWork) return false
        load(past, onOpened)
        return true
    }

    /** The confirmation's answer: loads the past prescription over the current draft. */
    fun openPastPrescriptionReplacing(past: PastPrescription, onOpened: () -> Unit) =
        load(past, onOpened)

    private fun load(past: PastPrescription, onOpened: () -> Unit) {
        viewModelScope.launch {
            when (val response = prescriptionRepository.getPrescriptionById(past.id)) {
                is ApiResponse.Success -> {
                    // The draft is filled before onOpened runs, so navigation never shows the
                    // previous draft.
                    draftStore.loadFrom(response.data)
                    onOpened()
                }
                is ApiResponse.Error -> _toast.trySend(response.message)
                else -> _toast.trySend("Couldn’t open that prescription")
            }
        }
    }

    /** The running draft's patient, for the confirmation's wording. */
    fun currentDraftPatientName(): String? = draftStore.state.value.patientName

    /** Replaces the current draft with a fresh visit for this patient. */
    fun replaceDraftWith(patient: QueuePatient) {
        // Unlike startPrescription, the true argument lets this replace a draft that already has
        // work.
        draftStore.startVisit(patient.toVisitSeed(), true)
    }

    /**
     * Choose which chamber serves new patients: saved to the local profile, the board
     * refreshed, then the choice pushed upstream.
     */
    fun selectChamber(id: String) {
        viewModelScope.launch {
            // Reads the repository directly instead of profile.value, which may still be the EMPTY
            // placeholder when nothing collects it.
            val current = profileRepository.observeProfile().first()
            // Picking the active chamber again does nothing: no write, refresh or push.
            if (id == current.activeChamberId) return@launch
            // The choice is saved locally first, then the board refresh runs, and only after that
            // is it pushed upstream.
            profileRepository.update(current.copy(activeChamberId = id))
            board.refresh()
            profileRepository.pushActiveChamber(id)
        }
    }
}
