package com.tn.rxindexapp.presentation.screens.preview

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.domain.model.VerificationStatus
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.PublicProfileRepository
import com.tn.rxindexapp.presentation.screens.auth.ProfileCompletion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Gates the send path on the doctor's account state: a blocked account, a rejected or
 * under-review verification, or a profile missing its name or BMDC stops the send and is exposed
 * as [stop]. [check] runs the send only when nothing blocks it; [dismiss] clears the block.
 */
class PreviewGate(
    private val scope: CoroutineScope,
    private val session: DoctorSessionManager,
    private val profiles: DoctorProfileRepository,
    private val publicProfile: PublicProfileRepository,
    private val prefs: Prefs,
    private val completion: ProfileCompletion,
) {
    /** The block currently shown, or null. The host screen renders it. */
    var stop by mutableStateOf<PreviewStop?>(null)
        private set

    // Drops a second call while a check or a profile save is still running.
    private var busy = false

    /** Runs [proceed] once the preview passes the gate, otherwise surfaces the block. */
    fun check(proceed: () -> Unit) {
        // Both check and completeProfile share this flag, so a second tap while a block is being
        // found or a profile saved is dropped rather than queued.
        if (busy) return
        busy = true
        scope.launch {
            try {
                val s = findStop(proceed)
                if (s != null) stop = s else proceed()
            } finally {
                // Cleared in finally so a failing lookup does not leave the gate stuck busy.
                busy = false
            }
        }
    }

    /**
     * The held send is dropped, not run.
     */
    internal fun dismiss() {
        stop = null
    }

    /**
     * Saves the profile entered for an [PreviewStop.Incomplete] block and runs the held send. The
     * specialty is passed on only when it differs from the key already on the public card.
     */
    internal fun completeProfile(profile: DoctorProfile, specialtyKey: String) {
        // Acts only while an Incomplete block is showing; any other block, or none, ignores the
        // call.
        val gate = stop as? PreviewStop.Incomplete ?: return
        if (busy) return
        busy = true
        scope.launch {
            try {
                completion.save(profile, if (specialtyKey != gate.specialtyKey) specialtyKey else "")
                gate.proceed()
            } finally {
                // Cleared even if the save throws, in which case the held send is not run.
                stop = null
                busy = false
            }
        }
    }

    private suspend fun findStop(proceed: () -> Unit): PreviewStop? {
        // A blocked account wins over verification and profile checks.
        if (session.accountBlocked.value) return PreviewStop.Blocked(session.blockReason.value)
        val v = profiles.verification.first()
        // A missing verification, or a Verified one, falls through to the profile check.
        if (v != null && v.status != VerificationStatus.Verified) {
            if (v.status == VerificationStatus.Rejected || v.rejectedPendingApproval) {
                // underReview is true only for a Pending status flagged rejectedPendingApproval.
                return PreviewStop.Rejected(reason = v.rejectionReason, underReview = v.status == VerificationStatus.Pending)
            }
        }
        val profile = profiles.observeProfile().first()
        if (profile.name.isNotBlank() && profile.bmdc.isNotBlank()) return null
        // A missing name or a missing BMDC is enough to offer completing the profile.
        val card = publicProfile.observeProfile().first()
        // The send is held in the block so completeProfile can run it after saving.
        return PreviewStop.Incomplete(
            profile = profile,
            specialtyKey = card.specialtyKey,
            phone = prefs.doctorPhone.first().orEmpty(),
            proceed = proceed,
        )
    }
}
