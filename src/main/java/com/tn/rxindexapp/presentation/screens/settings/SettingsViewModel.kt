/*
 * Gives the settings screen state flows for profile, photo URL, sign-in, company preference,
 * refused uploads and database status. refresh, run at creation, reads catalogue status into the
 * database flow and pulls the public profile; logout syncs prescriptions, wipes local data, then
 * signs out.
 */
package com.tn.rxindexapp.presentation.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.domain.model.CompanyPreference
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.domain.repository.CatalogueSyncRepository
import com.tn.rxindexapp.domain.repository.CompanyPreferenceRepository
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.PrescriptionSyncRepository
import com.tn.rxindexapp.domain.repository.PublicProfileRepository
import com.tn.rxindexapp.presentation.LocalDoctorData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val profileRepository: DoctorProfileRepository,
    private val catalogueSyncRepository: CatalogueSyncRepository,
    private val prescriptionSyncRepository: PrescriptionSyncRepository,
    private val localDoctorData: LocalDoctorData,
    companyPreferenceRepository: CompanyPreferenceRepository,
    private val publicProfileRepository: PublicProfileRepository,
) : ViewModel() {

    /**
     * Shared flows stay collected five seconds after the last collector leaves, so a brief gap
     * like rotation doesn't restart them; the initial value shows until the first emission.
     */
    val profile: StateFlow<DoctorProfile> = profileRepository.observeProfile()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DoctorProfile.EMPTY)

    /** Photo URL taken from the public profile. */
    val photoUrl: StateFlow<String> = publicProfileRepository.observeProfile()
        .map { it.photoUrl }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")

    val signedIn: StateFlow<Boolean> = profileRepository.signedIn
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * Holds the default status until the first refresh finishes; only refresh writes it.
     */
    private val _db = MutableStateFlow(DatabaseStatus())
    val db: StateFlow<DatabaseStatus> = _db.asStateFlow()

    val companies: StateFlow<CompanyPreference> = companyPreferenceRepository.observe()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), CompanyPreference.EMPTY)

    val refusedUploads: StateFlow<Int> = prescriptionSyncRepository.refusedUploads

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // Rebuilding the status sets the sync state back to Idle along with the fresh version
            // and medicine count.
            val s = catalogueSyncRepository.status()
            _db.value = DatabaseStatus(s.version, s.medicineCount, DbSyncState.Idle)
        }
        // Runs in its own coroutine, so the pull does not wait for the status read above.
        viewModelScope.launch { publicProfileRepository.pull() }
    }

    fun logout() {
        viewModelScope.launch {
            // Calls run in sequence within one coroutine: the sync happens before the local wipe,
            // and sign-out comes last.
            prescriptionSyncRepository.sync()
            localDoctorData.wipe()
            profileRepository.signOut()
        }
    }
}
