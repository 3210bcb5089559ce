package com.tn.rxindexapp.presentation.screens.settings

/**
 * A confirmation pending the doctor's final tap — logging out, or
 * removing an assistant.
 */
sealed interface SettingsConfirm {
    data object Logout : SettingsConfirm
    /**
     * Carries the assistant's id, so the pending confirmation knows whom to remove.
     */
    data class RemoveAssistant(val id: String) : SettingsConfirm
}
