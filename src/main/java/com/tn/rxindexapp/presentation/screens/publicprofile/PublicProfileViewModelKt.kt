@file:JvmName("PublicProfileViewModelKt")

package com.tn.rxindexapp.presentation.screens.publicprofile

import com.tn.rxindexapp.domain.model.PublicProfile

internal const val PROFILE_PUSH_DEBOUNCE_MS = 600L

/** Which profile fields an edit actually touched, as labels. */
fun changedFields(form: PublicProfile, base: PublicProfile): List<String> = buildList {
    // A change to either specialty field yields one "specialty" label.
    if (form.specialtyKey != base.specialtyKey || form.specialtyOther != base.specialtyOther) {
        add("specialty")
    }
    // Whitespace-only edits, e.g. " 555" versus "555", are not reported as a change.
    if (form.phone.trim() != base.phone.trim()) {
        add("phone number")
    }
    // Visibility only matters when there is a phone number to show
    if (form.phonePublic != base.phonePublic && form.phone.isNotBlank()) {
        add("phone visibility")
    }
    if (form.bio != base.bio) {
        add("about")
    }
    // List equality, so reordering the same entries also counts as a change.
    if (form.expertise != base.expertise) {
        add("what you treat")
    }
    if (form.experienceYears != base.experienceYears) {
        add("years in practice")
    }
}
