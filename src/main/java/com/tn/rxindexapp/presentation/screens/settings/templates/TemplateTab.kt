/*
 * Enumerates two tabs, each paired with a fixed label string.
 */
package com.tn.rxindexapp.presentation.screens.settings.templates

enum class TemplateTab(val label: String) {
    TEMPLATES("Templates"),
    GROUPS("Groups"),
}
