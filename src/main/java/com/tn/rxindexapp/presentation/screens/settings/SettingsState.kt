package com.tn.rxindexapp.presentation.screens.settings

import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.data.remote.api.response.BootstrapDto
import com.tn.rxindexapp.domain.model.AssistantAccount
import com.tn.rxindexapp.domain.model.Verification
import com.tn.rxindexapp.domain.model.VerificationStatus
import com.tn.rxindexapp.domain.push.PushEvent
import com.tn.rxindexapp.domain.push.PushEventBus
import com.tn.rxindexapp.domain.repository.CompanyPreferenceRepository
import com.tn.rxindexapp.domain.repository.DoctorAccountRepository
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.util.PickedImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Cached state for the Settings screen: verification and the assistant list, refreshed from the API,
 * plus the confirm/toast channels the dialogs collect.
 */
class SettingsState(
    private val accountRepository: DoctorAccountRepository,
    private val profileRepository: DoctorProfileRepository,
    private val doctorApi: DoctorApi,
    private val companyPreference: CompanyPreferenceRepository,
    pushEvents: PushEventBus,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {

    private val _verification = MutableStateFlow(VerificationInfo())
    val verification: StateFlow<VerificationInfo> = _verification.asStateFlow()

    /** True while a certificate upload is in flight. */
    private val _certificateUploading = MutableStateFlow(false)
    val certificateUploading: StateFlow<Boolean> = _certificateUploading.asStateFlow()

    private val _assistants = MutableStateFlow<List<Assistant>>(emptyList())
    val assistants: StateFlow<List<Assistant>> = _assistants.asStateFlow()

    /**
     * StateFlow skips a value equal to the current one, so a toast must be consumed before an
     * identical message can show again.
     */
    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    private val _confirm = MutableStateFlow<SettingsConfirm?>(null)
    val confirm: StateFlow<SettingsConfirm?> = _confirm.asStateFlow()

    init {
        // Apply a pushed verification change immediately, then refresh via profileRepository.
        scope.launch {
            pushEvents.events.collect { event ->
                if (event is PushEvent.VerificationChanged) {
                    applyPushedVerification(event)
                    // After the local update, the repository refresh can overwrite it through the
                    // collector in observeVerification, because any non-null repository value
                    // replaces the whole card.
                    profileRepository.refreshVerification()
                }
            }
        }
        observeVerification()
    }

    /** Set once bootstrap data has been applied or requested, so [ensureLoaded] doesn't refetch. */
    private var bootstrapLoaded = false

    /** Keeps the verification card in sync with the profile repository. */
    private fun observeVerification() {
        scope.launch {
            // Null values are skipped, so the card keeps its last known state.
            profileRepository.verification.collect { value ->
                if (value != null) _verification.value = value.toUi()
            }
        }
    }

    /** Refreshes both the assistant list and the profile verification from the API. */
    fun refresh() {
        scope.launch {
            // Any failure becomes null, and applyBootstrap still runs with that null.
            val bootstrap = runCatching { doctorApi.bootstrap() }.getOrNull()
            applyBootstrap(bootstrap)
        }
    }

    /**
     * Adopts an already-fetched [BootstrapDto] and marks the state loaded so [ensureLoaded] doesn't
     * fire a duplicate refresh.
     */
    fun adopt(bootstrap: BootstrapDto?) {
        // Set synchronously, before applyBootstrap runs, so an ensureLoaded call right after this
        // returns early.
        bootstrapLoaded = true
        scope.launch { applyBootstrap(bootstrap) }
    }

    /** Triggers a refresh on first use. No-ops once loaded. */
    fun ensureLoaded() {
        if (bootstrapLoaded) return
        // Set before refresh so repeated calls can't start a second fetch. A failed fetch still
        // counts as loaded, so only refresh or clearOnSignOut allows another try.
        bootstrapLoaded = true
        refresh()
    }

    private suspend fun applyBootstrap(bootstrap: BootstrapDto?) {
        profileRepository.refreshVerification(bootstrap?.profile)
        // A null result leaves the cached assistant list unchanged.
        accountRepository.getAssistants(bootstrap?.assistants)?.let { list ->
            _assistants.value = list.map { it.toUi() }
        }
        // Hand the server's preferred manufacturers to the company preference store.
        bootstrap?.preferredManufacturers?.let {
            companyPreference.adopt(it.manufacturerUuids, it.updatedAt)
        }
    }

    /** Drops all cached Settings data on logout so the next session starts blank. */
    fun clearOnSignOut() {
        _verification.value = VerificationInfo()
        _assistants.value = emptyList()
        _toast.value = null
        _confirm.value = null
        // Resetting the flag lets the next ensureLoaded fetch again.
        bootstrapLoaded = false
    }

    /** Reloads the assistant list. */
    fun refreshAssistants() {
        scope.launch {
            accountRepository.getAssistants()?.let { list ->
                _assistants.value = list.map { it.toUi() }
            }
        }
    }

    /** Submits a verification request with the given BMDC number. */
    fun requestVerification(bmdcNumber: String) {
        // A blank number is rejected locally and no request is made.
        if (bmdcNumber.isBlank()) {
            _toast.value = "Add your BMDC number in profile first"
            return
        }
        scope.launch {
            val result = accountRepository.requestVerification(bmdcNumber)
            if (result != null) {
                result.toUi().let { _verification.value = it }
                profileRepository.storeVerification(result)
            } else _toast.value = "Couldn't submit — try again"
        }
    }

    /**
     * Uploads the doctor certificate and updates the verification card. Flags the upload as in
     * flight, enforces a 500 KB size cap up front, and announces success on a toast.
     */
    fun uploadCertificate(picked: PickedImage?) {
        if (picked == null) return
        // The limit is 500 × 1024 = 512,000 bytes. A file of exactly that size is allowed.
        if (picked.bytes.size > MAX_CERT_BYTES) {
            _toast.value = "This photo is too large — choose a smaller one"
            return
        }
        // Set before the coroutine starts, so the UI reflects the upload at once. It is reset
        // whether or not the upload succeeds.
        _certificateUploading.value = true
        scope.launch {
            val result = accountRepository.uploadCertificate(picked.bytes, picked.fileName, picked.mimeType)
            _certificateUploading.value = false
            if (result != null) {
                result.toUi().let { _verification.value = it }
                profileRepository.storeVerification(result)
                _toast.value = "Certificate uploaded"
            } else _toast.value = "Couldn't upload — try again"
        }
    }

    /** Asks for logout confirmation via [confirm]. */
    fun logout() {
        _confirm.value = SettingsConfirm.Logout
    }

    /** Toggles public profile visibility. Optimistic, reverts on failure. */
    fun setPublicVisible(visible: Boolean) {
        // On failure the whole snapshot taken here is restored, not just the visibility flag.
        val previous = _verification.value
        _verification.value = previous.copy(publicProfileVisible = visible)
        scope.launch {
            val ok = accountRepository.setPublicProfileVisible(visible)
            if (!ok) {
                _verification.value = previous
                _toast.value = "Couldn't update — try again"
            }
        }
    }

    /**
     * Adds an assistant and appends the created row to the end of the list. A blank or null name
     * is sent as null.
     */
    fun addAssistant(name: String?, phone: String, chamberId: String?, canCollectFees: Boolean? = null) {
        val cleanName = name?.takeIf { it.isNotBlank() }
        scope.launch {
            val created = accountRepository.addAssistant(cleanName, phone, chamberId, canCollectFees)
            // Appended without checking for an existing row with the same id.
            if (created != null) _assistants.update { it + created.toUi() }
            else _toast.value = "Couldn't add assistant — try again"
        }
    }

    /**
     * Updates an assistant's name, phone, chamber, permission and status. [canCollectFees] and
     * [active] may be null. The returned row replaces the matching one in the cached list.
     */
    fun updateAssistant(
        id: String,
        name: String,
        phone: String,
        chamberId: String?,
        canCollectFees: Boolean? = null,
        active: Boolean? = null,
    ) {
        // A null active sends a null status, as does a null canCollectFees for that field.
        val status = active?.let { if (it) "ACTIVE" else "INACTIVE" }
        scope.launch {
            val updated = accountRepository.updateAssistant(id, name, phone, chamberId, canCollectFees, status)
            if (updated != null) {
                // If no cached row has this id, the list is left unchanged.
                _assistants.update { list -> list.map { if (it.id == id) updated.toUi() else it } }
            } else _toast.value = "Couldn't save changes — try again"
        }
    }

    /** Confirm then revoke an assistant. The actual removal happens in [confirmRemoveAssistant]. */
    fun removeAssistant(id: String) {
        _confirm.value = SettingsConfirm.RemoveAssistant(id)
    }

    /** Removes the assistant awaiting confirmation, if any. */
    fun confirmRemoveAssistant() {
        // The dialog is cleared whatever is pending. Confirming while Logout is pending just
        // closes it without acting.
        val pending = _confirm.value
        _confirm.value = null
        if (pending !is SettingsConfirm.RemoveAssistant) return
        scope.launch {
            if (accountRepository.removeAssistant(pending.id)) {
                // Every cached row with this id is dropped.
                _assistants.update { list -> list.filterNot { it.id == pending.id } }
            } else {
                _toast.value = "Couldn't remove — try again"
            }
        }
    }

    /** Cancel an open confirm dialog without acting. */
    fun dismissConfirm() {
        _confirm.value = null
    }

    /**
     * Call after showing the toast, so a repeat of the same message is emitted again.
     */
    fun consumeToast() {
        _toast.value = null
    }

    /**
     * Applies a pushed verification change: updates the status and, when present, the reason/URL,
     * keeping the cached values otherwise.
     */
    private fun applyPushedVerification(event: PushEvent.VerificationChanged) {
        // Case-insensitive match; unknown values are ignored (no change).
        val newState = when (event.status?.uppercase()) {
            "UNVERIFIED" -> VerificationState.Unverified
            "PENDING" -> VerificationState.Pending
            "VERIFIED" -> VerificationState.Verified
            "REJECTED" -> VerificationState.Rejected
            else -> return
        }
        // Only state, reason and URL change here. publicProfileVisible and hasCertificate keep
        // their cached values.
        _verification.value = _verification.value.copy(
            status = newState,
            rejectionReason = event.reason ?: _verification.value.rejectionReason,
            publicUrl = event.url ?: _verification.value.publicUrl,
        )
    }

    private fun Verification.toUi(): VerificationInfo {
        val state = when (status) {
            VerificationStatus.Unverified -> VerificationState.Unverified
            VerificationStatus.Pending -> VerificationState.Pending
            VerificationStatus.Verified -> VerificationState.Verified
            VerificationStatus.Rejected -> VerificationState.Rejected
        }
        // Positional arguments must follow VerificationInfo's parameter order.
        return VerificationInfo(state, rejectionReason, publicUrl, publicProfileVisible, hasCertificate)
    }

    /**
     * Positional arguments must follow Assistant's parameter order. Any accountStatus other than
     * "INACTIVE" counts as active.
     */
    private fun AssistantAccount.toUi(): Assistant = Assistant(
        id,
        name,
        phone,
        chamberId,
        chamberName,
        pending,
        phoneVerified,
        accountStatus != "INACTIVE",
        canCollectFees,
    )

    companion object {
        /** Certificate size cap, client-side, to reject oversized photos before uploading. */
        private const val MAX_CERT_BYTES = 500 * 1024
    }
}
