package com.tn.rxindexapp.domain.repository

/** Result of [PublicProfileRepository.save]. */
sealed interface PublicProfileSaveResult {
    /** The profile was saved. */
    data object Saved : PublicProfileSaveResult

    /** The save failed. */
    data object Failed : PublicProfileSaveResult

    /** The specialty could not be saved. */
    data object SpecialtyFailed : PublicProfileSaveResult
}
