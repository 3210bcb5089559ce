/*
 * Implements the speech parser without a recognizer: the listening and teardown calls do nothing,
 * so the exposed state never moves from its initial error value.
 */
package com.tn.rxindexapp.service

import com.tn.rxindexapp.domain.model.VoiceToTextParserState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Desktop has no speech recognizer; the state always reports voice search as unavailable. */
class NoOpVoiceToTextParser : VoiceToTextParser {

    /**
     * Seeded with the error message so any collector sees the unavailable reason straight away.
     */
    private val _state = MutableStateFlow(
        VoiceToTextParserState(error = "Voice search is not available on desktop")
    )
    override val state: StateFlow<VoiceToTextParserState> = _state.asStateFlow()

    override fun startListening(languageCode: String) = Unit

    override fun stopListening() = Unit

    override fun destroy() = Unit
}
