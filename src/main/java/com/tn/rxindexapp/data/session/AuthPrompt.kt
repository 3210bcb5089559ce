package com.tn.rxindexapp.data.session

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * App-wide "sign-in required" prompt channel. Collectors of [signInRequired] are told
 * when a sign-in is needed.
 *
 * CONFLATED: repeated prompts collapse to a single pending event.
 */
class AuthPrompt {
    /**
     * CONFLATED keeps at most one pending prompt; trySend replaces it instead of suspending.
     */
    private val _signInRequired = Channel<Unit>(Channel.CONFLATED)
    /**
     * receiveAsFlow fans out: each prompt reaches only one collector.
     */
    val signInRequired: Flow<Unit> = _signInRequired.receiveAsFlow()

    /** Posts a sign-in prompt. CONFLATED → coalesces; never blocks the caller. */
    fun require() { _signInRequired.trySend(Unit) }

    /** Drops any pending prompt. */
    fun clear() { _signInRequired.tryReceive() }
}
