package com.tn.rxindexapp.presentation.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * createInitialState is called while this constructor runs, before subclass properties are set, so
 * it must not read them.
 */
abstract class MviViewModel<State : MviState, Event : MviIntent, Effect : MviEffect> : ViewModel() {

    // Private
    private val _state: MutableStateFlow<State> = MutableStateFlow(createInitialState())
    /**
     * Buffered so effects sent while nothing collects wait instead of being lost; receiveAsFlow
     * hands each effect to one collector only.
     */
    private val _effect: Channel<Effect> = Channel(Channel.BUFFERED)

    // Public read-only
    val state: StateFlow<State> = _state.asStateFlow()
    val effect: Flow<Effect> = _effect.receiveAsFlow()

    /**
     * Provider of your screen initial state
     */
    protected abstract fun createInitialState(): State

    /**
     * The only function you need in your screen to handle ui events
     */
    abstract fun handleEvent(event: Event)

    /**
     * Trigger an event in the current screen
     */
    fun setEvent(event: Event) = handleEvent(event)

    /**
     * Update state
     */
    fun setState(reduce: State.() -> State) = _state.update { it.reduce() }

    fun setEffect(builder: () -> Effect) {
        // builder runs inside the launched coroutine, not at call time, and send suspends while
        // the buffer is full.
        viewModelScope.launch { _effect.send(builder()) }
    }
}
