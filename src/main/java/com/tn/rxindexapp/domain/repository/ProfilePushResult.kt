package com.tn.rxindexapp.domain.repository

/** Outcome of a remote doctor-profile push. */
sealed interface ProfilePushResult {
    /** The profile was saved to the server. */
    data object Saved : ProfilePushResult

    /** The push failed. */
    data object Failed : ProfilePushResult

    /** A pending edit blocks the change. */
    data object LockedWhilePending : ProfilePushResult
}
