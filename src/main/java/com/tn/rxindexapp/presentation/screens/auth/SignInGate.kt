package com.tn.rxindexapp.presentation.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.rxColors
import com.tn.rxindexapp.util.nowMillis
import kotlinx.coroutines.delay

/** Steps named in the strip above the sign-in and profile forms. */
internal val SignInStepLabels = listOf("Phone", "Code", "Profile")

/** Seconds as m:ss, e.g. 75 → "1:15"; negatives show as 0:00. */
fun formatCountdown(seconds: Int): String {
    val s = seconds.coerceAtLeast(0)
    return "${s / 60}:${(s % 60).toString().padStart(2, '0')}"
}

/** Whole seconds left until [atMillis], rounded up. */
private fun secondsUntil(atMillis: Long): Int = ((atMillis - nowMillis() + 999) / 1000).toInt().coerceAtLeast(0)

/** A countdown to [atMillis] that ticks once a second and stops at 0. */
@Composable
private fun rememberCountdown(atMillis: Long): State<Int> = produceState(secondsUntil(atMillis), atMillis) {
    value = secondsUntil(atMillis)
    while (value > 0) {
        delay(1_000)
        value = secondsUntil(atMillis)
    }
}

/**
 * Full-window sign-in shown while no doctor is signed in: phone number, then the code, with the
 * lock after too many wrong codes.
 */
@Composable
fun SignInGate(viewModel: DoctorSignInViewModel) {
    val c = rxColors
    val step by viewModel.step.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()

    BoxWithConstraints(Modifier.fillMaxSize().background(c.bg)) {
        val layout = when {
            maxWidth < 600.dp -> AuthLayout.Phone
            maxWidth < 1000.dp -> AuthLayout.Card
            else -> AuthLayout.Desktop
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Handsets keep the full hero for the first step only; wider windows always show it.
            AuthHero(
                compact = layout == AuthLayout.Phone && step !is SignInStep.Phone,
                onBack = if (step is SignInStep.Phone) null else viewModel::backToPhoneStep,
            )
            Column(
                Modifier
                    .widthIn(max = 440.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 22.dp),
            ) {
                NextSteps(
                    SignInStepLabels,
                    at = if (step is SignInStep.Phone) 0 else 1,
                    modifier = Modifier.fillMaxWidth().padding(bottom = 22.dp),
                )
                when (val current = step) {
                    is SignInStep.Phone -> GatePhoneStep(loading, error, onSend = viewModel::requestCode)
                    is SignInStep.Code -> GateCodeStep(current, loading, error, viewModel)
                    is SignInStep.Locked -> GateLockedStep(current, onBack = viewModel::backToPhoneStep)
                }
            }
        }
    }
}

@Composable
private fun GatePhoneStep(
    loading: Boolean,
    error: String?,
    onSend: (phone: String, dialCode: String) -> Unit,
) {
    val c = rxColors
    var phone by remember { mutableStateOf("") }
    var country by remember { mutableStateOf(DefaultCountry) }
    var showCountrySheet by remember { mutableStateOf(false) }

    Text("Doctor phone number", color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    Text(
        "We'll text you a one-time code to verify it's you.",
        color = c.ink2, fontSize = 13.sp, lineHeight = 19.sp,
        modifier = Modifier.padding(top = 4.dp, bottom = 18.dp),
    )
    PhoneNumberField(
        country = country,
        onCountryClick = { showCountrySheet = true },
        phone = phone,
        onPhoneChange = { phone = it },
        modifier = Modifier.fillMaxWidth(),
        enabled = !loading,
    )
    ErrorText(error)
    RxButton(
        text = if (loading) "Sending…" else "Send code",
        onClick = { onSend(phone, country.dialCode) },
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        kind = RxButtonKind.Primary,
        size = RxButtonSize.Lg,
        enabled = !loading && isValidBdMobile(phone),
    )
    if (showCountrySheet) {
        CountryPickerSheet(
            selected = country,
            onSelect = { country = it },
            onDismiss = { showCountrySheet = false },
        )
    }
}

@Composable
private fun GateCodeStep(
    current: SignInStep.Code,
    loading: Boolean,
    error: String?,
    viewModel: DoctorSignInViewModel,
) {
    val c = rxColors
    // Each code sent (a new resendAtMillis) refills the boxes with it.
    var code by remember(current.resendAtMillis) { mutableStateOf(current.devCode ?: "") }
    var shakeKey by remember { mutableIntStateOf(0) }
    var seenAttempts by remember(current.destination) { mutableIntStateOf(current.attemptsLeft) }
    var editing by remember { mutableStateOf(false) }
    // Each spent attempt shakes the boxes and clears them for the next try.
    LaunchedEffect(current.attemptsLeft) {
        if (current.attemptsLeft < seenAttempts) {
            seenAttempts = current.attemptsLeft
            shakeKey += 1
            code = ""
        }
    }
    val resendSeconds = rememberCountdown(current.resendAtMillis)
    val resendLabel = remember(resendSeconds) { CodeScreenResendLabel(resendSeconds) }
    val country = countryForDestination(current.destination)

    Text("Enter the code", color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    Row(
        Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Sent to ${current.destination}", color = c.ink2, fontSize = 13.sp, modifier = Modifier.weight(1f))
        AuthPill("Change", onClick = { editing = true }, icon = Icons.Filled.Edit, enabled = !loading, tone = AuthPillTone.Muted)
    }
    OtpBoxes(
        value = code,
        onValueChange = {
            code = it
            if (it.length == 6) viewModel.verifyCode(it)
        },
        enabled = !loading,
        isError = error != null,
        shakeKey = shakeKey,
    )
    if (!current.devCode.isNullOrBlank()) {
        Text(
            "Dev server code: ${current.devCode}",
            color = c.ink3, fontSize = 11.5.sp,
            modifier = Modifier.padding(top = 6.dp),
        )
    }
    ErrorText(error)
    RxButton(
        text = if (loading) "Checking…" else "Verify",
        onClick = { viewModel.verifyCode(code) },
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        kind = RxButtonKind.Primary,
        size = RxButtonSize.Lg,
        enabled = !loading && code.length == 6,
    )
    Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.Center) {
        if (resendSeconds.value > 0) {
            AuthPill(onClick = {}, enabled = false, tone = AuthPillTone.Muted) { fg -> resendLabel(fg) }
        } else {
            AuthPill("Resend code", onClick = viewModel::resendCode, icon = Icons.Filled.Refresh, enabled = !loading)
        }
    }
    if (editing) {
        EditNumberSheet(
            country = country,
            phone = "0" + current.destination.removePrefix(country.dialCode),
            onDismiss = { editing = false },
            onSend = {
                editing = false
                viewModel.requestCode(it, country.dialCode)
            },
        )
    }
}

@Composable
private fun GateLockedStep(current: SignInStep.Locked, onBack: () -> Unit) {
    val c = rxColors
    val left by rememberCountdown(current.cooldownUntilMillis)
    Text("Too many attempts", color = c.red, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    Text(
        "For your security, sign-in is paused. Try again in ${formatCountdown(left)}.",
        color = c.ink2, fontSize = 13.sp, lineHeight = 19.sp,
        modifier = Modifier.padding(top = 4.dp, bottom = 18.dp),
    )
    RxButton(
        text = "Request a new code",
        onClick = onBack,
        modifier = Modifier.fillMaxWidth(),
        kind = RxButtonKind.Secondary,
        size = RxButtonSize.Lg,
        enabled = left == 0,
    )
}
