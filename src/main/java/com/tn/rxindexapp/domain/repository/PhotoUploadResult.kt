package com.tn.rxindexapp.domain.repository

/** Outcome of [PublicProfileRepository.uploadPhoto]. */
sealed interface PhotoUploadResult {
    /** Uploaded; the photo is at [photoUrl]. */
    data class Uploaded(val photoUrl: String) : PhotoUploadResult

    /**
     * The upload failed; no URL or reason is carried.
     */
    data object Failed : PhotoUploadResult
}
