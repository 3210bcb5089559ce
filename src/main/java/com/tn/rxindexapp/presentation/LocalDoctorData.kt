/*
 * Tracks which doctor the local data belongs to and clears that data when the doctor changes or
 * signs out. adopt reads the stored doctor id and calls wipe only when a different id was already
 * stored, then records the new id. wipe asks each repository and in-memory state holder to clear
 * its own data, then nulls the doctor-specific prefs, and clears the stored doctor id last.
 */
package com.tn.rxindexapp.presentation

import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.domain.repository.ClinicalTemplateRepository
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.MedicineRepository
import com.tn.rxindexapp.domain.repository.MedicineSuggestionRepository
import com.tn.rxindexapp.domain.repository.PrescriptionSyncRepository
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.presentation.screens.queue.QueueBoardState
import com.tn.rxindexapp.presentation.screens.settings.SettingsState
import com.tn.rxindexapp.util.logging.Log

class LocalDoctorData(
    private val prefs: Prefs,
    private val prescriptionSync: PrescriptionSyncRepository,
    private val medicineRepository: MedicineRepository,
    private val templateRepository: ClinicalTemplateRepository,
    private val medicineRequests: MedicineSuggestionRepository,
    private val profileRepository: DoctorProfileRepository,
    private val draftStore: RxDraftStore,
    private val settingsState: SettingsState,
    private val queueBoard: QueueBoardState,
) {
    /** A session opened in this install: drop any prior doctor's data if the account changed, then record it. */
    suspend fun adopt(userId: String) {
        val previous = prefs.getDoctorUserId()
        // A null previous id, as on a first sign-in or after a wipe, keeps local data. Adopting
        // the same id again keeps it too.
        if (previous != null && previous != userId) {
            Log.i(TAG, "A different doctor signed in; wiping the previous doctor's local data")
            wipe()
        }
        // Written after wipe, because wipe nulls the stored id; in the reverse order the id just
        // set would be erased.
        prefs.setDoctorUserId(userId)
    }

    suspend fun wipe() {
        prescriptionSync.onSignedOut()
        medicineRequests.clearPending()
        medicineRepository.clearSavedMedicines()
        templateRepository.wipeOnSignOut()
        draftStore.clear()
        settingsState.clearOnSignOut()
        queueBoard.clear()
        profileRepository.clearLocalData()

        // Reset the doctor-specific contact, profile, company, print and notice prefs one by one.
        prefs.setDoctorPhone(null)
        prefs.setPublicProfileJson(null)
        prefs.setPublicProfileBaseJson(null)
        prefs.setCompanyPreferenceJson(null)
        prefs.setPrintSettingsJson(null)
        prefs.setNoticeStateJson(null)

        // Cleared last, so a later adopt finds no previous doctor and does not wipe again.
        prefs.setDoctorUserId(null)
    }

    private companion object {
        const val TAG = "LocalDoctorData"
    }
}
