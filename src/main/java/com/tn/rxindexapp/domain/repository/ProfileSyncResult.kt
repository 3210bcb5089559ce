package com.tn.rxindexapp.domain.repository

/**
 * Outcome of a doctor-profile sync.
 */
sealed interface ProfileSyncResult {
    /** Synced; [isNewDoctor] marks a newly created doctor. */
    data class Synced(val isNewDoctor: Boolean) : ProfileSyncResult

    /**
     * The sync failed; no reason is carried.
     */
    data object Failed : ProfileSyncResult
}
