package com.tn.rxindexapp.presentation.screens.splash

import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.remote.network.BaseUrlProvider
import com.tn.rxindexapp.domain.firebase.BaseUrlRepository
import com.tn.rxindexapp.presentation.base.MviViewModel
import com.tn.rxindexapp.presentation.screens.splash.SplashContract.Effect
import com.tn.rxindexapp.presentation.screens.splash.SplashContract.Event
import com.tn.rxindexapp.presentation.screens.splash.SplashContract.State
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Kicks off the base URL fetch and then advances to home. The fetch is bounded by
 * [FETCH_TIMEOUT_MS] so a slow network never holds the user on the splash screen — a sanitized
 * result that lands inside the window updates [BaseUrlProvider] (unless it is pinned) and is
 * persisted. On completion we emit a single [SplashContract.Effect.NavigateToHome].
 */
class SplashViewModel(
    private val baseUrlRepository: BaseUrlRepository,
    private val prefs: Prefs
) : MviViewModel<State, Event, Effect>() {

    init {
        // Runs once per ViewModel instance, so the fetch starts as soon as it is created.
        handleEvent(Event.StartFetch)
    }

    override fun createInitialState(): State = State()

    override fun handleEvent(event: Event) {
        when (event) {
            Event.StartFetch -> fetchAndPersist()
        }
    }

    private fun fetchAndPersist() {
        viewModelScope.launch {
            // A timeout yields null rather than throwing, so a result arriving after 900 ms is
            // dropped and null is passed on to sanitize.
            val fetched = withTimeoutOrNull(FETCH_TIMEOUT_MS.milliseconds) {
                baseUrlRepository.fetchBaseUrl()
            }

            val normalized = BaseUrlProvider.sanitize(fetched)
            // A pinned base URL is left untouched, and the fetched value is then not persisted
            // either.
            if (normalized != null && !BaseUrlProvider.pinned) {
                BaseUrlProvider.baseUrl = normalized
                prefs.saveBaseUrl(normalized)
            }

            setState { copy(isLoading = false) }
            // Navigation happens whether the fetch succeeded, timed out or returned nothing
            // usable.
            setEffect { Effect.NavigateToHome }
        }
    }

    private companion object {
        /** Upper bound for the fetch; the splash should never block on it for longer. */
        const val FETCH_TIMEOUT_MS = 900L
    }
}
