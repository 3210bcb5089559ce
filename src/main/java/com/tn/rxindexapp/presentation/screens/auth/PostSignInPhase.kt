package com.tn.rxindexapp.presentation.screens.auth

/**
 * The post-sign-in gate's local phase.
 */
sealed interface PostSignInPhase {
    /** No phase yet. */
    data object None : PostSignInPhase

    /** The doctor already has a stored profile; [name] is shown in the welcome. */
    data class WelcomeBack(val name: String) : PostSignInPhase

    /** Signed in but no profile yet; [phone] is the signed-in number. */
    data class CompleteProfile(val phone: String) : PostSignInPhase

    /** The profile-completion success moment. */
    data object Verified : PostSignInPhase
}
