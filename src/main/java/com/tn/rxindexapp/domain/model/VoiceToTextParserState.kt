package com.tn.rxindexapp.domain.model

/**
 * Represents the state of a speech-to-text recognition operation.
 *
 * @property spokenText The current transcript of what was spoken.
 * @property isSpeaking A flag indicating whether the speech recognizer is actively listening.
 * @property error An optional error message if the recognition fails.
 * @property medicines Medicine names recognised in the transcript.
 * @property medicineFuzzyMatch The closest medicine name when none matched exactly.
 */
data class VoiceToTextParserState(
    val spokenText: String = "",
    val isSpeaking: Boolean = false,
    val error: String? = null,
    val medicines: List<String> = emptyList(),
    val medicineFuzzyMatch: String? = null,
) {
    val isListening: Boolean get() = isSpeaking
}
