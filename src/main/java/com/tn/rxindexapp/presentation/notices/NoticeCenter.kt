package com.tn.rxindexapp.presentation.notices

import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.data.remote.api.response.NoticeDto
import com.tn.rxindexapp.data.remote.api.response.toDomain
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.model.AppNotice
import com.tn.rxindexapp.ui.components.isAndroidPlatform
import com.tn.rxindexapp.util.appVersionName
import com.tn.rxindexapp.util.isStoreInstall
import com.tn.rxindexapp.util.nowMillis
import com.tn.rxindexapp.util.logging.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Launch-notice state for the signed-in doctor. The fetched notices and the dismissals are persisted
 * per account, and the notice to show is published through [current].
 */
class NoticeCenter(
    private val prefs: Prefs,
    private val doctorApi: DoctorApi,
    private val session: DoctorSessionManager,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the sign-in observer or later
     * dismissals.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * ignoreUnknownKeys lets saved state or responses with extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** serializes fetches and dismissals. */
    private val lock = Mutex()
    private var loaded = false
    private var stored = Stored()
    private val _current = MutableStateFlow<AppNotice?>(null)
    val current: StateFlow<AppNotice?> = _current.asStateFlow()

    /** becomes true once a refresh has finished, successfully or not. */
    private val _checked = MutableStateFlow(false)
    val checked: StateFlow<Boolean> = _checked.asStateFlow()
    private val platform = if (isAndroidPlatform()) "android" else "windows"

    init {
        // a new account must never inherit the previous account's pending notice.
        session.signedIn.distinctUntilChanged().onEach { signedIn ->
            if (signedIn) scope.launch { lock.withLock { publish() } }
            else _current.value = null
        }.launchIn(scope)
    }

    /** fetches the manifest and republishes. returns true when the fetch succeeded. */
    suspend fun refresh(): Boolean = try {
        if (session.currentAccessToken() == null) false
        else {
            // A failed request only skips the save; the stored notices are still republished below
            // and refresh returns false.
            val response = try { doctorApi.notices(platform) } catch (e: Throwable) {
                if (e is CancellationException) throw e
                // notices must never interfere with normal use.
                Log.i(TAG, "Notices not refreshed: ${e.message}")
                null
            }
            lock.withLock {
                val owner = ensureLoaded()
                if (response != null) {
                    // Ids of the notices in this response; dismissals for any other id are
                    // dropped.
                    val live = response.notices.mapTo(HashSet()) { it.id }
                    save(
                        Stored(
                            owner = owner,
                            notices = response.notices,
                            // drop dismissals of notices the server no longer sends.
                            dismissed = stored.dismissed.filterKeys { id -> id in live },
                        ),
                    )
                }
                publish(owner)
            }
            response != null
        }
    } finally {
        // Runs even when there is no token or the fetch throws, so waiters on checked are always
        // released.
        _checked.value = true
    }

    fun dismiss(notice: AppNotice) {
        // Non-dismissible notices are ignored, leaving both state and storage unchanged.
        if (!notice.dismissible) return
        // the notice is hidden at once, before the dismissal is written to storage.
        _current.value = null
        // Runs under the lock, so it cannot interleave with a refresh that is replacing the stored
        // notices.
        scope.launch {
            lock.withLock {
                val owner = ensureLoaded()
                // The dismissal is keyed by notice id and stamped with the current time.
                save(stored.copy(dismissed = stored.dismissed + (notice.id to nowMillis())))
                publish(owner)
            }
        }
    }

    /**
     * Must be called with lock held, since it replaces stored. Saved state is read only once, but
     * the owner is re-read on every call.
     */
    private suspend fun ensureLoaded(): String {
        val owner = prefs.getDoctorUserId().orEmpty()
        if (!loaded) {
            // unreadable saved state falls back to an empty one.
            val encoded = prefs.noticeStateJson.first()
            stored = encoded?.let { runCatching { json.decodeFromString<Stored>(it) }.getOrNull() } ?: Stored()
            loaded = true
        }
        // this state belongs to a specific doctor. It must not carry a previous account's dismissals
        // into a new sign-in.
        if (stored.owner != owner) stored = Stored(owner = owner)
        return owner
    }

    private suspend fun save(next: Stored) {
        // The in-memory copy is updated first; publish reads only that copy.
        stored = next
        prefs.setNoticeStateJson(json.encodeToString(next))
    }

    /**
     * Callers must hold lock, because this can call ensureLoaded.
     */
    private suspend fun publish(owner: String? = null) {
        // the owner supplied by the caller is used when given; otherwise it is loaded here.
        val currentOwner = owner ?: ensureLoaded()
        // Nothing is shown without an access token, even if notices are stored.
        val signedIn = session.currentAccessToken() != null && stored.owner == currentOwner
        _current.value = if (signedIn) {
            AppNotice.pick(
                stored.notices.mapNotNull { it.toDomain() },
                stored.dismissed,
                nowMillis(),
                appVersionName(),
                !isAndroidPlatform() && !isStoreInstall(),
            )
        } else null
    }

    @Serializable
    private data class Stored(
        val owner: String = "",
        val notices: List<NoticeDto> = emptyList(),
        val dismissed: Map<String, Long> = emptyMap(),
    )

    private companion object {
        const val TAG = "NoticeCenter"
    }
}
