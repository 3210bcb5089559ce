package com.tn.rxindexapp.presentation.screens.settings.templates

/** The action a confirmation is for. */
enum class TemplateConfirmKind {
    /**
     * Any kind may pair with either a template or a group.
     */
    HIDE,
    DELETE,
    RESET,
}
