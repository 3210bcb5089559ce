package com.tn.rxindexapp.domain.push

/**
 * A push the app cares about. Built by [pushEventFrom] from the raw payload.
 */
sealed interface PushEvent {

    /** The doctor's verification status changed. */
    data class VerificationChanged(
        val status: String?,
        val url: String?,
        val reason: String?,
    ) : PushEvent

    /** The status of a medicine request the doctor made changed. */
    data class MedicineRequestChanged(
        val status: String?,
        val brandId: String?,
        val reason: String?,
    ) : PushEvent
}
