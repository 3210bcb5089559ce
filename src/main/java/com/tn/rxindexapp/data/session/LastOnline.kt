package com.tn.rxindexapp.data.session

import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.util.logging.Log
import com.tn.rxindexapp.util.nowMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Decides whether the app is "locked" because nobody has been online for too long.
 *
 * "Online" is not measured by pinging a server. When a real network call succeeds,
 * [mark] is called and the stored last-online time moves forward. Once more than
 * [LIMIT_MS] has passed since that time, [locked] turns true.
 *
 * The time comes from the device's own wall clock, so a saved time that lies more
 * than a day in the future is also treated as stale (see [clockBehind]).
 */
class LastOnline(private val prefs: Prefs) {

    /**
     * SupervisorJob keeps one failing child, such as a write, from cancelling the ticker or the
     * shared locked flow.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // A ticking clock, so [locked] changes when the time runs out and not only
    // when a save lands.
    private val clock = MutableStateFlow(nowMillis())

    // Last time a network call succeeded. null means no time has been stored yet.
    val at: Flow<Long?> = prefs.lastOnlineAt

    // True when the saved time is too old or lies too far in the future.
    // null until the first value has been computed.
    val locked: StateFlow<Boolean?> = combine(at, clock) { mark, now ->
        isStale(mark, now)
    }.stateIn(scope, SharingStarted.Eagerly, null)

    // The in-memory stamp that throttles [mark]; it is lost when the process stops.
    @Volatile private var savedAt = 0L

    /**
     * locked stays null until prefs emits its first value, because combine waits for both flows.
     */
    init {
        // If no time has ever been stored, start the window now.
        scope.launch { write { if (prefs.lastOnlineAt.first() == null) prefs.setLastOnlineAt(nowMillis()) } }
        // Re-checks once a minute, so the window can run out while the app is left open.
        scope.launch { while (true) { delay(TICK_MS); clock.value = nowMillis() } }
    }

    // Re-evaluates [locked] against the current time.
    fun recheck() { clock.value = nowMillis() }

    // Call after a network call has succeeded. Writes at most once a minute;
    // calls within that minute are dropped.
    fun mark() {
        val now = nowMillis()
        // Negative gaps fall outside the range, so a clock set back always writes, and savedAt
        // starting at 0 lets the first call write. Example: savedAt 1_000_000 and now 1_030_000
        // give 30_000, which is dropped; now 1_060_000 gives 60_000, which writes.
        if (now - savedAt in 0 until WRITE_EVERY_MS) return
        // Set before the write runs, so even a failed write holds off further writes for a minute.
        savedAt = now
        // Saves the time of this call, not the time the write finishes.
        scope.launch { write { prefs.setLastOnlineAt(now) } }
    }

    // Runs one write; a failure is only logged and the previous stamp stays in place.
    private suspend fun write(block: suspend () -> Unit) {
        try { block() } catch (throwable: Throwable) {
            Log.w(TAG, "Couldn't save the last-online time: ${throwable.message}")
        }
    }

    companion object {
        private const val TAG = "LastOnline"

        // How long may pass since the last successful network call before the app locks (7 days).
        const val LIMIT_MS: Long = 7L * 24 * 60 * 60 * 1_000

        // How far in the future a saved time may lie before the clock is considered wrong.
        private const val DAY_MS: Long = 24L * 60 * 60 * 1_000

        // Interval of the re-check ticker.
        private const val TICK_MS: Long = 60L * 1_000

        // Minimum interval between two writes from [mark].
        private const val WRITE_EVERY_MS: Long = 60L * 1_000

        // A stamp is stale when it is older than [LIMIT_MS] or lies more than a day
        // ahead of [now]. No stamp (null) is never stale.
        fun isStale(at: Long?, now: Long): Boolean =
            at != null
                && (now - at > LIMIT_MS || clockBehind(at, now))

        // True when the stamp lies more than a day ahead of [now], i.e. the device
        // clock has been set back since the stamp was written.
        fun clockBehind(at: Long?, now: Long): Boolean =
            at != null && at - now > DAY_MS
    }
}
