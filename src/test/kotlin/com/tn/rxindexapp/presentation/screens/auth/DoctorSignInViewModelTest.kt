/*
 * Drives the sign-in view model against StandInServer through withStartApp. The tests cover four
 * cases: a right code signs in, wrong codes count down to a lock, resend is held back for a wait,
 * and one test resends through the SignInGate screen.
 */
package com.tn.rxindexapp.presentation.screens.auth

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.presentation.eventually
import com.tn.rxindexapp.presentation.signIn
import com.tn.rxindexapp.presentation.withStartApp
import com.tn.rxindexapp.ui.theme.RxindexTheme
import com.tn.rxindexapp.util.nowMillis
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class DoctorSignInViewModelTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun rightCodeSignsInAndAsksForTheProfile() = withStartApp { koin, server ->
        val viewModel = signIn(koin, server)
        val session = koin.get<DoctorSessionManager>()
        // access-1 is the token StandInServer returns for a verified code.
        assertEquals("access-1", session.currentAccessToken())
        assertTrue(session.signedIn.first())
        // The number 01712345678 with +880 reaches the server as +8801712345678, with its leading
        // zero dropped.
        assertTrue(server.calls.any { it.startsWith("POST ") && "auth/otp/verify" in it && "+8801712345678" in it })
        // The server's profile has no name yet, so the doctor completes it first.
        eventually("profile phase") { viewModel.postSignInPhase.value == PostSignInPhase.CompleteProfile("+8801712345678") }
    }

    @Test
    fun fiveWrongCodesLockForSixtySeconds() = withStartApp { koin, server ->
        val viewModel = koin.get<DoctorSignInViewModel>()
        viewModel.requestCode("01712345678", "+880")
        eventually("code step") { viewModel.step.value is SignInStep.Code && !viewModel.loading.value }
        // Four wrong codes in turn leave 4, 3, 2 and 1 attempts. Each count is checked only after
        // loading ends, so one reply is seen per try.
        for (left in 4 downTo 1) {
            viewModel.verifyCode("000000")
            eventually("$left attempts left") { (viewModel.step.value as? SignInStep.Code)?.attemptsLeft == left && !viewModel.loading.value }
        }
        assertNotNull(viewModel.error.value)
        // The fifth wrong code locks the step instead of counting down again.
        viewModel.verifyCode("000000")
        eventually("locked") { viewModel.step.value is SignInStep.Locked }
        val until = (viewModel.step.value as SignInStep.Locked).cooldownUntilMillis - nowMillis()
        // The range allows up to five seconds for the time between locking and this read.
        assertTrue("lock of $until ms", until in 55_000..60_000)
        // While locked, going back and asking again sends nothing.
        viewModel.backToPhoneStep()
        viewModel.requestCode("01712345678", "+880")
        assertTrue(viewModel.step.value is SignInStep.Locked)
        // Only the request made before the wrong codes ever reached the server.
        assertEquals(1, server.count("auth/otp/request"))
        assertEquals(null, koin.get<DoctorSessionManager>().currentAccessToken())
    }

    @Test
    fun resendWaitsThirtySeconds() = withStartApp { koin, server ->
        val viewModel = koin.get<DoctorSignInViewModel>()
        viewModel.requestCode("01712345678", "+880")
        eventually("code step") { viewModel.step.value is SignInStep.Code && !viewModel.loading.value }
        val wait = (viewModel.step.value as SignInStep.Code).resendAtMillis - nowMillis()
        // The resend time is set about 30 seconds ahead, and the 5 s of slack covers the time
        // since the reply.
        assertTrue("resend wait of $wait ms", wait in 25_000..30_000)
        viewModel.resendCode()
        // Resending early sets an error and sends nothing.
        assertNotNull(viewModel.error.value)
        assertEquals(1, server.count("auth/otp/request"))
    }

    @Test
    fun resendRestartsTheCountdownAndTheBoxesTakeTheNewCode() = withStartApp { koin, server ->
        val viewModel = koin.get<DoctorSignInViewModel>()
        rule.setContent { RxindexTheme { SignInGate(viewModel) } }
        viewModel.requestCode("01712345678", "+880")
        eventually("code step") { viewModel.step.value is SignInStep.Code && !viewModel.loading.value }
        // As a person would: wait out the 30 s, then ask for a new code.
        rule.waitUntil(40_000) { rule.onAllNodes(hasText("Resend code")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Resend code").performClick()
        rule.waitUntil(5_000) { server.count("auth/otp/request") == 2 && !viewModel.loading.value }
        // The countdown text is back, so the wait restarted after the new code.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Resend code in")).fetchSemanticsNodes().isNotEmpty() }
        // Verify is clicked without typing anything, so the code boxes must already hold the new
        // code.
        rule.onNodeWithText("Verify").performClick()
        eventually("signed in with the new code") { koin.get<DoctorSessionManager>().currentAccessToken() != null }
    }
}
