/*
 * Keeps the doctor's session: tokens are stored through Prefs, while expiry and blocking are
 * in-memory flags that observers can read. saveSession clears every flag before storing new
 * tokens. clearSession nulls both tokens, so signedIn turns false, and records whether expiry
 * caused it. onIdentityChanged clears the auth cache before notifying listeners.
 */
package com.tn.rxindexapp.data.session

import com.tn.rxindexapp.data.local.datastore.Prefs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map

class DoctorSessionManager(
    private val prefs: Prefs,
    private val invalidateAuthCache: suspend () -> Unit = {},
) {
    // Only the access token counts, so a stored refresh token alone still reads as signed out.
    val signedIn: Flow<Boolean> = prefs.doctorAccessTokenFlow.map { it != null }

    // Without replay, only collectors already subscribed see an event; the one-slot buffer lets
    // tryEmit succeed while a collector is busy.
    private val _identityChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val identityChanged: SharedFlow<Unit> = _identityChanged.asSharedFlow()

    private val _sessionExpired = MutableStateFlow(false)
    val sessionExpired: StateFlow<Boolean> = _sessionExpired.asStateFlow()

    private val _accountBlocked = MutableStateFlow(false)
    val accountBlocked: StateFlow<Boolean> = _accountBlocked.asStateFlow()

    private val _blockReason = MutableStateFlow<String?>(null)
    val blockReason: StateFlow<String?> = _blockReason.asStateFlow()

    fun markAccountBlocked(reason: String? = null) {
        _accountBlocked.value = true
        // A null reason keeps any earlier reason instead of clearing it.
        if (reason != null) _blockReason.value = reason
    }

    fun markAccountActive() {
        _accountBlocked.value = false
        _blockReason.value = null
    }

    suspend fun currentAccessToken(): String?  = prefs.getDoctorAccessToken()
    suspend fun currentRefreshToken(): String? = prefs.getDoctorRefreshToken()

    suspend fun saveSession(accessToken: String?, refreshToken: String?) {
        _sessionExpired.value = false
        _accountBlocked.value = false
        _blockReason.value = null
        prefs.setDoctorAccessToken(accessToken)
        prefs.setDoctorRefreshToken(refreshToken)
    }

    // The blocked flag and reason are left as they are.
    suspend fun clearSession(expired: Boolean = false) {
        _sessionExpired.value = expired
        prefs.setDoctorAccessToken(null)
        prefs.setDoctorRefreshToken(null)
    }

    suspend fun onIdentityChanged() {
        invalidateAuthCache()
        // If the buffer is full, tryEmit returns false and this event is dropped.
        _identityChanged.tryEmit(Unit)
    }

    companion object {
        const val ACCOUNT_BLOCKED_MESSAGE = "This account has been blocked. Contact rxIndex support."
    }
}
