package com.tn.rxindexapp.presentation.screens.preview

import com.tn.rxindexapp.domain.model.DoctorProfile

/**
 * Why the preview can't take the send: the account is [Blocked], its verification was [Rejected]
 * or is under review, or the profile is [Incomplete].
 */
sealed interface PreviewStop {
    /**
     * The reason may be null, so the host must handle a block with no stated reason.
     */
    data class Blocked(val reason: String?) : PreviewStop
    /**
     * underReview is set when a rejection awaits approval while the status is still Pending.
     */
    data class Rejected(val reason: String?, val underReview: Boolean) : PreviewStop

    /**
     * An account that has no name, or no registration number, on it yet. The doctor can complete
     * them in place and the held send then carries on.
     */
    class Incomplete(
        /** What is on the account, so the offer shows his details rather than blanks. */
        val profile: DoctorProfile,
        /** The key already on his public card. */
        val specialtyKey: String,
        /** The doctor's stored phone number, or empty. */
        val phone: String,
        /** The held send, run once the profile is saved. */
        val proceed: () -> Unit,
    ) : PreviewStop
}
