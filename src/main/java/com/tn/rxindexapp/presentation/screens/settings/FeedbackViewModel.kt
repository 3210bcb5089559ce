package com.tn.rxindexapp.presentation.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.domain.repository.DoctorAccountRepository
import com.tn.rxindexapp.util.appVersionName
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Backing model for the feedback form. Each submission carries an id; a
 * failed send keeps the id and inputs for retry, success rotates the id and
 * resets the form.
 */
class FeedbackViewModel(
    private val accountRepository: DoctorAccountRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(FeedbackUiState())
    val state: StateFlow<FeedbackUiState> = _state.asStateFlow()

    /** Idempotency id for the *current* in-flight submission. */
    private var submissionId: String = UUID.randomUUID().toString()

    fun onTitleChange(value: String) {
        // Edits over the cap are dropped whole rather than cut, so an overlong paste leaves the
        // field unchanged.
        if (value.length > FEEDBACK_TITLE_MAX) return
        _state.value = _state.value.copy(title = value, error = null)
    }

    fun onMessageChange(value: String) {
        if (value.length > FEEDBACK_MESSAGE_MAX) return
        _state.value = _state.value.copy(message = value, error = null)
    }

    /**
     * The message as stored: app version appended as plain text, with the
     * message clamped so the whole payload stays within [FEEDBACK_MESSAGE_MAX].
     */
    private fun payload(message: String): String {
        val stamp = "\n\n—\nrxIndex v${appVersionName()}"
        // The stamp is 13 chars plus the version, so version "1.2.3" gives 18 and leaves 3982 for
        // the message.
        val room = FEEDBACK_MESSAGE_MAX - stamp.length
        return message.take(room) + stamp
    }

    fun send() {
        val current = _state.value
        if (!current.canSend) return
        // Set before launching so a repeat tap sees canSend false.
        _state.value = current.copy(sending = true, error = null)
        viewModelScope.launch {
            // Sends the snapshot taken at tap time. On failure the submissionId is kept for a retry
            // of the same inputs, and replaced if they were edited while sending.
            val ok = accountRepository.sendFeedback(
                submissionId = submissionId,
                title = current.title.trim(),
                message = payload(current.message.trim()),
            )
            _state.value = if (ok) {
                // Fresh id for whatever the doctor writes next.
                submissionId = UUID.randomUUID().toString()
                FeedbackUiState(sent = true)
            } else {
                // Reads the latest state, not the snapshot, so edits typed while sending survive a
                // failed send.
                val latest = _state.value
                if (latest.title != current.title || latest.message != current.message) {
                    submissionId = UUID.randomUUID().toString()
                }
                latest.copy(
                    sending = false,
                    error = "Couldn't send. Check your connection and try again.",
                )
            }
        }
    }

    /** Return from the sent screen to an empty form. */
    fun writeAnother() {
        _state.value = FeedbackUiState()
    }
}
