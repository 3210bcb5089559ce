/*
 * Tells a caller of RxDraftStore.startVisit whether the draft was seeded or blocked.
 */
package com.tn.rxindexapp.presentation.screens.builder

enum class StartVisitOutcome {
    Seeded,

    AlreadyOpen,

    /**
     * Returned when unsaved work exists and replaceExisting was false.
     */
    NeedsConfirmation,
}
