/*
 * Models the sign-in flow as one of three states: entering a phone, entering a code, or locked.
 */
package com.tn.rxindexapp.presentation.screens.auth

/** The steps of the sign-in flow. */
internal sealed interface SignInStep {
    data object Phone : SignInStep

    /**
     * attemptsLeft starts at 5 unless the caller passes another count.
     */
    data class Code(
        val destination: String,
        val devCode: String?,
        val expiresAtMillis: Long,
        val resendAtMillis: Long,
        val attemptsLeft: Int = 5,
    ) : SignInStep

    data class Locked(val cooldownUntilMillis: Long) : SignInStep
}
