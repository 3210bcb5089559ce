package com.tn.rxindexapp.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.data.session.SessionManager
import com.tn.rxindexapp.domain.firebase.DeviceTokenRepository
import com.tn.rxindexapp.domain.push.PushEvent
import com.tn.rxindexapp.domain.push.PushEventBus
import com.tn.rxindexapp.domain.repository.CatalogueSyncRepository
import com.tn.rxindexapp.domain.repository.MedicineSuggestionRepository
import com.tn.rxindexapp.domain.repository.PrescriptionSyncRepository
import com.tn.rxindexapp.domain.repository.SyncOutcome
import com.tn.rxindexapp.presentation.screens.settings.SettingsState
import com.tn.rxindexapp.util.formatClockTime
import com.tn.rxindexapp.util.logging.Log
import com.tn.rxindexapp.util.toast.showToast
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

// Runs the catalogue and doctor-account syncs and tracks the first-run loading state.
class MainActivityViewModel(
    sessionManager: SessionManager,
    private val catalogueSync: CatalogueSyncRepository,
    private val medicineRequests: MedicineSuggestionRepository,
    private val prescriptionSync: PrescriptionSyncRepository,
    private val doctorSession: DoctorSessionManager,
    private val settingsState: SettingsState,
    private val deviceTokens: DeviceTokenRepository,
    pushEvents: PushEventBus,
) : ViewModel() {

    // Emits when the session is logged out.
    val loggedOut: SharedFlow<Unit> = sessionManager.loggedOut

    // Set by the caller once the cold start has been handled.
    var coldStartHandled = false

    // True while the local catalogue is not ready yet; cleared once it becomes
    // ready or the sync finishes.
    private val _firstRunLoading = MutableStateFlow(false)
    val firstRunLoading: StateFlow<Boolean> = _firstRunLoading.asStateFlow()

    // True once the local catalogue is ready.
    private val _catalogueHasData = MutableStateFlow(false)
    val catalogueHasData: StateFlow<Boolean> = _catalogueHasData.asStateFlow()

    // Only one sync (catalogue, plus the doctor-account pull when signed in)
    // may run at a time, so the boot sync and the login-time sync can't overlap.
    private val syncLock = Mutex()

    // Makes sure the blocked toast shows only once per app run.
    private var blockedAnnounced = false

    // Announces the daily download cap once per app run, relayed from the throttled outcome.
    private var throttleAnnounced = false

    init {
        triggerSync()
        // A sign-in changes the identity the catalogue download sends. Sync must
        // follow it, but queued, so it waits for a running sync to finish.
        doctorSession.identityChanged
            .onEach {
                if (doctorSession.currentAccessToken() == null) return@onEach
                // Loading is set before queueing, so the first-run state shows even while this
                // sync waits behind a running one.
                if (!catalogueSync.isCatalogueReady()) _firstRunLoading.value = true
                // Queued, so a sign-in during a running sync is not dropped.
                runSync(doctorAccount = false, queue = true)
                // Registers the stored push token now that a doctor is signed in.
                runCatching { deviceTokens.registerStoredToken() }
                    .onFailure { Log.i(TAG, "Push token registration skipped: ${it.message}") }
            }
            .launchIn(viewModelScope)
        // Re-sync when the doctor's verification changes to verified.
        pushEvents.events.onEach {
            if (it is PushEvent.VerificationChanged && it.status == "VERIFIED") {
                // Not queued, so this is skipped if a sync is already running. The status must
                // equal "VERIFIED" exactly.
                runSync(doctorAccount = false)
            }
        }.launchIn(viewModelScope)
    }

    // Starts a sync including the doctor account; skipped if one is already running.
    fun triggerSync() = runSync(doctorAccount = true)

    private fun runSync(doctorAccount: Boolean, queue: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            // An unqueued sync skips when a sync is already running; a queued one waits.
            if (queue) syncLock.lock() else if (!syncLock.tryLock()) return@launch
            var gateWatcher: Job? = null
            // The lock is taken before this try, so the unlock in finally only ever runs for a
            // sync that actually holds it.
            try {
                // Recomputed on every sync, so a catalogue that is already ready never shows the
                // first-run state.
                _firstRunLoading.value = !catalogueSync.isCatalogueReady()
                // Watch the local DB while the sync runs, so the first-run state
                // clears as soon as a complete catalogue lands, even if the rest of
                // the sync runs long or fails.
                if (_firstRunLoading.value) {
                    // The watcher is a child of this sync's coroutine. Without the cancel in
                    // finally, this launch would not complete until the catalogue became ready,
                    // and it would poll forever if it never did.
                    gateWatcher = launch { releaseGateWhenReady() }
                }
                val outcome = catalogueSync.sync()
                Log.i(TAG, "Catalogue sync outcome: $outcome")
                // The announcement flags are only touched while syncLock is held, so two syncs on
                // IO threads never race on them.
                if (outcome is SyncOutcome.Blocked && !blockedAnnounced) {
                    blockedAnnounced = true
                    showToast("This account has been blocked. Contact rxIndex support.", long = true)
                }
                if (outcome is SyncOutcome.Throttled && !throttleAnnounced) {
                    throttleAnnounced = true
                    showToast(
                        "Medicine database: today's download limit is used up. " +
                            "It continues on its own after ${formatClockTime(outcome.retryAtMillis)}.",
                        long = true,
                    )
                }
                // Flushes pending medicine requests; a failure here must not fail the sync.
                try {
                    medicineRequests.syncPending()
                } catch (e: Throwable) {
                    Log.i(TAG, "Medicine request drain skipped: ${e.message}")
                }
                // Runs after the catalogue sync and the request flush, still under the lock.
                if (doctorAccount) syncDoctorAccount()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled scope stops the sync instead of
                // being logged as an error below.
                throw e
            } catch (e: Throwable) {
                Log.e(TAG, "Catalogue sync error; continuing with local data", e)
            } finally {
                gateWatcher?.cancel()
                // Rechecked from the database after every sync, whether it succeeded, failed or
                // was blocked.
                _catalogueHasData.value = catalogueSync.isCatalogueReady()
                // Always clear the first-run state after the sync, even if the gate
                // watcher never saw a ready catalogue.
                _firstRunLoading.value = false
                syncLock.unlock()
            }
        }
    }

    // Polls until the catalogue is ready, then clears the first-run state
    // without waiting for the rest of the sync.
    private suspend fun releaseGateWhenReady() {
        while (true) {
            if (catalogueSync.isCatalogueReady()) {
                _catalogueHasData.value = true
                _firstRunLoading.value = false
                return
            }
            // Delay is a cancellation point, so cancelling the watcher stops the loop here.
            // Otherwise the loop exits only once the catalogue is ready.
            delay(GATE_POLL_MS)
        }
    }

    // Syncs prescriptions for the signed-in doctor and refreshes the settings state.
    private suspend fun syncDoctorAccount() {
        // Only while a doctor is signed in.
        if (doctorSession.currentAccessToken() == null) return
        try {
            val outcome = prescriptionSync.sync()
            Log.i(TAG, "Prescription sync outcome: $outcome")
            settingsState.refresh()
        } catch (e: CancellationException) {
            // Rethrown for the same reason: the broad catch below would otherwise swallow
            // cancellation.
            throw e
        } catch (e: Throwable) {
            Log.e(TAG, "Doctor account sync error; continuing with local data", e)
        }
    }

    companion object {
        private const val TAG = "MainActivityViewModel"
        // Poll interval while waiting for a complete catalogue in the database.
        private const val GATE_POLL_MS = 400L
    }
}
