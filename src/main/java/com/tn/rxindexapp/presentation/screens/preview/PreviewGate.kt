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
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.navigation.switchToTab
import com.tn.rxindexapp.presentation.screens.auth.CompleteProfileScreen
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.rxColors
import org.koin.compose.koinInject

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

/**
 * Guard for the prescription workflows — Preview, Print and Share.
 *
 * Creates a [PreviewGate] bound to the composition's coroutine scope; the
 * matching [PreviewGateDialogs] render whatever stop the gate reports.
 */
@Composable
fun rememberPreviewGate(): PreviewGate {
    val scope = rememberCoroutineScope()
    val session: DoctorSessionManager = koinInject()
    val doctorRepository: DoctorProfileRepository = koinInject()
    val publicProfileRepository: PublicProfileRepository = koinInject()
    val prefs: Prefs = koinInject()
    // Lets the gate run the profile-completion form inline.
    val profileCompletion: ProfileCompletion = koinInject()
    // The gate is rebuilt only when the coroutine scope changes. The scope is stable across
    // recompositions, so the gate and its state last until this call leaves the composition. The
    // injected dependencies are not keys, so a different instance from Koin does not rebuild the
    // gate.
    return remember(scope) {
        PreviewGate(
            scope = scope,
            session = session,
            profiles = doctorRepository,
            publicProfile = publicProfileRepository,
            prefs = prefs,
            completion = profileCompletion,
        )
    }
}

@Composable
fun PreviewGateDialogs(
    gate: PreviewGate,
    navController: NavController,
    /**
     * Invoked before leaving for the Settings tab, so the caller can close the
     * screen the workflow was opened from.
     */
    onLeave: () -> Unit = {},
) {
    val colors = rxColors
    // Closes the gate and switches to the Settings tab.
    val openSettings = remember(onLeave, gate, navController) {
        {
            // The caller's screen is closed before the gate is dismissed and the tab switched.
            // This order puts the Settings tab on top of what remains, not on top of the workflow
            // screen.
            onLeave()
            gate.dismiss()
            navController.switchToTab(Screen.Settings.route)
        }
    }

    // Nothing renders while the gate reports no stop. Each stop kind maps to exactly one dialog,
    // and every dismissal path returns through gate.dismiss.
    when (val stop = gate.stop) {
        null -> Unit

        is PreviewStop.Blocked -> StopDialog(
            icon = Icons.Filled.Lock,
            tint = colors.red,
            title = "Account blocked",
            reason = stop.reason?.takeIf { it.isNotBlank() } ?: "rxIndex has blocked this account.",
            body = "You can't preview, print or share prescriptions until rxIndex reviews your account. " +
                "Upload your BMDC certificate or other supporting documents in Settings, then send us a message.",
            actionLabel = "Upload documents",
            onAction = openSettings,
            onDismiss = gate::dismiss,
        )

        is PreviewStop.Rejected -> if (stop.underReview) {
            // Awaiting re-review: nothing for the doctor to do but wait.
            StopDialog(
                icon = Icons.Filled.AccessTime,
                tint = colors.info,
                title = "Verification under review",
                reason = "rxIndex is checking your BMDC number again.",
                body = "You can preview, print and share prescriptions once rxIndex approves your account. " +
                    "This usually takes 1–2 working days.",
                actionLabel = "Open Settings",
                onAction = openSettings,
                onDismiss = gate::dismiss,
            )
        } else StopDialog(
            icon = Icons.Filled.WarningAmber,
            tint = colors.terra,
            title = "Verification rejected",
            reason = stop.reason?.takeIf { it.isNotBlank() } ?: "Check your BMDC number and try again.",
            body = "You can't preview, print or share prescriptions until rxIndex approves your account. Correct your BMDC number or upload your certificate, then tap Request verification in Settings.",
            actionLabel = "Open Settings",
            onAction = openSettings,
            onDismiss = gate::dismiss,
        )

        is PreviewStop.Incomplete -> {
            // Full-surface window without the platform's default width; the
            // content below fills and centres itself.
            Dialog(
                onDismissRequest = gate::dismiss,
                properties = DialogProperties(
                    dismissOnClickOutside = false,
                    usePlatformDefaultWidth = false,
                ),
            ) {
                // Outside taps are ignored, so only Cancel, Save or a back press closes this form.
                // The outer box paints the whole window so the screen behind never shows through.
                // The inner box caps the form at 640dp and the TopCenter alignment centres it. For
                // example, on a 900dp-wide window this leaves a 130dp band on each side.
                Box(
                    modifier = Modifier.fillMaxSize().background(colors.bg),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    Box(
                        modifier = Modifier.widthIn(max = 640.dp).fillMaxSize(),
                    ) {
                        // As with openSettings, onLeave runs before the gate receives the
                        // completed profile. Cancel only dismisses, so the caller's screen stays
                        // open. The stored profile and specialty key prefill the form, so fields
                        // already entered are not lost.
                        CompleteProfileScreen(
                            phone = stop.phone,
                            onComplete = { profile, specKey ->
                                onLeave()
                                gate.completeProfile(profile, specKey)
                            },
                            initialProfile = stop.profile,
                            initialSpecKey = stop.specialtyKey,
                            submitLabel = "Save and preview",
                            blurb = "Your name and BMDC number print on every prescription. Add them to open the preview.",
                            onCancel = gate::dismiss,
                        )
                    }
                }
            }
        }
    }
}

/**
 * This shared layout has one confirm action and a Close button. Both Close and an outside tap or
 * back press go to onDismiss. A null or blank reason is replaced by the caller's default text
 * before it reaches this function.
 */
@Composable
private fun StopDialog(
    icon: ImageVector,
    tint: Color,
    title: String,
    reason: String,
    body: String,
    actionLabel: String,
    onAction: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = rxColors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            RxButton(text = actionLabel, onClick = onAction, kind = RxButtonKind.Primary, size = RxButtonSize.Md)
        },
        dismissButton = {
            RxButton(text = "Close", onClick = onDismiss, kind = RxButtonKind.Ghost, size = RxButtonSize.Md)
        },
        icon = {
            Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(22.dp))
        },
        title = {
            Text(
                text = title,
                color = colors.ink,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Column {
                // The reason is the emphasised first line, and the general explanation follows in
                // a lighter colour below it.
                Text(
                    text = reason,
                    color = colors.ink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 20.sp,
                )
                Text(
                    text = body,
                    color = colors.ink2,
                    fontSize = 13.5.sp,
                    lineHeight = 19.sp,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        },
        containerColor = colors.card,
    )
}
