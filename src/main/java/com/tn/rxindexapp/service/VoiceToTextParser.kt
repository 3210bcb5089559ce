package com.tn.rxindexapp.service

import com.tn.rxindexapp.domain.model.VoiceToTextParserState
import kotlinx.coroutines.flow.StateFlow

/** Speech-to-text parser exposing its current state as a flow. */
interface VoiceToTextParser {
    val state: StateFlow<VoiceToTextParserState>
    /**
     * Defaults to US English when the caller gives no code.
     */
    fun startListening(languageCode: String = "en-US")
    fun stopListening()
    fun destroy()
}
