package com.tn.rxindexapp.domain.repository

/**
 * Outcome of [CompanyPreferenceRepository.save].
 */
sealed interface CompanySaveResult {
    /** The server stored the staged set. */
    data object Saved : CompanySaveResult

    /** The push didn't go through. */
    data object Offline : CompanySaveResult

    /** The server reported these selected entries as invalid. */
    data class Stale(val invalidIds: List<String>) : CompanySaveResult

    /** Signed out at save time. */
    data object SignedOut : CompanySaveResult
}
