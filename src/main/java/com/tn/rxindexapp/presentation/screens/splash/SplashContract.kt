/*
 * Groups the splash screen's MVI types: a loading state, one fetch-start event and one
 * navigate-home effect.
 */
package com.tn.rxindexapp.presentation.screens.splash

import com.tn.rxindexapp.presentation.base.MviEffect
import com.tn.rxindexapp.presentation.base.MviIntent
import com.tn.rxindexapp.presentation.base.MviState

object SplashContract {
    /**
     * Defaults to true, so a new State reports loading before any event is handled.
     */
    data class State(val isLoading: Boolean = true) : MviState

    sealed class Event : MviIntent {
        data object StartFetch : Event()
    }

    sealed class Effect : MviEffect {
        data object NavigateToHome : Effect()
    }
}
