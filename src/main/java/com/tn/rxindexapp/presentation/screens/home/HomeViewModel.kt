package com.tn.rxindexapp.presentation.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.session.LastOnline
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.domain.model.SavedMedicine
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.MedicineRepository
import com.tn.rxindexapp.presentation.notices.NoticeCenter
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Longest the welcome waits on the notice check before it may show anyway.
 */
private const val NOTICE_WAIT_MS = 5_000L

/**
 * Backs the home screen: the doctor's profile, the saved medicines, the welcome prompt and the held
 * prescription draft.
 */
class HomeViewModel(
    private val profileRepository: DoctorProfileRepository,
    medicineRepository: MedicineRepository,
    private val prefs: Prefs,
    private val draftStore: RxDraftStore,
    lastOnline: LastOnline,
    noticeCenter: NoticeCenter,
) : ViewModel() {

    /**
     * WhileSubscribed(5_000L) keeps the upstream alive for 5 s after the last collector leaves, so
     * a brief gap such as a configuration change doesn't restart it.
     */
    val profile: StateFlow<DoctorProfile> = profileRepository.observeProfile()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000L), DoctorProfile.EMPTY)

    val savedMedicines: StateFlow<List<SavedMedicine>> = medicineRepository.observeSavedMedicines()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000L), emptyList())

    /** Whether the one-time welcome should show: not seen yet, not locked, the notice check finished
     *  (or [NOTICE_WAIT_MS] has passed), and no live notice on screen. */
    val showWelcome: StateFlow<Boolean> = combine(
        prefs.welcomeSeen,
        lastOnline.locked,
        noticeCenter.checked,
        // Turns true after the wait so a notice check that never finishes can't hold the welcome back.
        flow { emit(false); delay(NOTICE_WAIT_MS); emit(true) },
        noticeCenter.current,
    ) { seen, locked, noticesChecked, waitedEnough, notice ->
        seen != true && locked == false && (noticesChecked || waitedEnough) && notice == null
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000L), false)

    fun selectChamber(id: String) {
        viewModelScope.launch {
            // Reads one fresh value from the repository rather than profile.value, which stays
            // DoctorProfile.EMPTY until that flow has a collector and its upstream has emitted.
            val current = profileRepository.observeProfile().first()
            // Reselecting the active chamber skips both the local write and the cloud push.
            if (id == current.activeChamberId) return@launch
            // Persist locally first, then push the active chamber to the cloud profile.
            profileRepository.update(current.copy(activeChamberId = id))
            profileRepository.pushActiveChamber(id)
        }
    }

    /**
     * Persisting the flag makes showWelcome turn false through prefs.welcomeSeen.
     */
    fun dismissWelcome() {
        viewModelScope.launch { prefs.setWelcomeSeen(true) }
    }

    /** Start a fresh prescription. Returns `false` when an active draft is kept (see [RxDraftStore]). */
    fun startNewPrescription(): Boolean = draftStore.startNew()

    /** Drop the held draft (the "start new" branch of the resume prompt). */
    fun discardDraft() = draftStore.clear()

    /** The patient name on the held draft, for the resume prompt. */
    fun currentDraftPatientName(): String? = draftStore.state.value.patientName
}
