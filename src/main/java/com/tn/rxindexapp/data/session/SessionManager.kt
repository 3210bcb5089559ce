package com.tn.rxindexapp.data.session

import com.tn.rxindexapp.data.local.datastore.Prefs
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Cross-cutting actions on the session itself.
 */
class SessionManager(private val prefs: Prefs) {

    /**
     * With no collector subscribed the signal is dropped, since nothing is replayed.
     */
    private val _loggedOut = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val loggedOut: SharedFlow<Unit> = _loggedOut.asSharedFlow()

    // Forced sign-out. Order matters:
    //  1. clearAll wipes the stored preferences.
    //  2. setLogout(true) records that a forced logout happened.
    //  3. emit notifies loggedOut collectors.
    // Both writes are persisted before collectors are notified.
    suspend fun forceLogout() {
        // Wiping first keeps clearAll from erasing the logout flag set next.
        prefs.clearAll()
        prefs.setLogout(true)
        _loggedOut.emit(Unit)
    }
}
