/*
 * Drives a two-step phone sign-in for doctors from state held in DoctorSignInViewModel. The screen
 * collects the step, loading and error flows and picks which step composable to draw from the
 * current step. PhoneStep hands the typed number and the chosen country's dial code to
 * requestCode. CodeStep hands the typed code to verifyCode or calls resendCode. Success does not
 * arrive as a step but on a separate signedInEvents stream, and the screen reacts by navigating to
 * next or popping itself. The back arrow first goes from code entry back to phone entry before it
 * leaves the screen.
 */
package com.tn.rxindexapp.presentation.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.components.RxTopBar
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.viewmodel.koinViewModel

/**
 * Doctor sign-in: phone-number input → OTP verify.
 */
@Composable
fun DoctorSignInScreen(
    navController: NavController,
    /**
     * The route to continue to once sign-in succeeds. Null means the screen just pops back on
     * success.
     */
    next: String? = null,
    viewModel: DoctorSignInViewModel = koinViewModel(),
) {
    val colors = rxColors
    val step by viewModel.step.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()

    // Keyed on next, so a change of target route cancels this collector and starts one that uses
    // the new value. Each signed-in event it receives leads to one navigation call.
    LaunchedEffect(next) {
        viewModel.signedInEvents.collectLatest {
            if (next != null) {
                navController.navigate(next) {
                    // Removing the sign-in route inclusively means pressing back on the next
                    // screen skips sign-in. launchSingleTop avoids stacking a second copy of next
                    // when it is already on top.
                    popUpTo(Screen.DoctorSignIn.route) { inclusive = true }
                    launchSingleTop = true
                }
            } else {
                navController.popBackStack()
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(colors.bg)) {
        RxTopBar(
            title = "Sign in",
            subtitle = "Sync your prescriptions",
            onBack = {
                // While on the code step, go back to the phone step; otherwise close the screen.
                if (step is SignInStep.Code) viewModel.backToPhoneStep() else navController.popBackStack()
            },
        )
        Column(
            modifier = Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState()).padding(20.dp),
        ) {
            // Binding step to current lets the Code branch read destination and devCode through a
            // smart cast, which the delegated step property alone does not allow.
            when (val current = step) {
                is SignInStep.Phone -> PhoneStep(
                    loading = loading,
                    error = error,
                    onSend = { phone, dialCode -> viewModel.requestCode(phone, dialCode) },
                )
                is SignInStep.Code -> CodeStep(
                    destination = current.destination,
                    devCode = current.devCode,
                    loading = loading,
                    error = error,
                    onVerify = { viewModel.verifyCode(it) },
                    onResend = { viewModel.resendCode() },
                )
                is SignInStep.Locked -> Text(
                    "Too many attempts — go back and request a new code.",
                    color = colors.red, fontSize = 14.sp, fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}

@Composable
private fun PhoneStep(
    loading: Boolean,
    error: String?,
    onSend: (phone: String, dialCode: String) -> Unit,
) {
    val colors = rxColors
    // These values live only while PhoneStep is composed, so coming back from the code step starts
    // again with an empty number and DefaultCountry.
    var phone by remember { mutableStateOf("") }
    var country by remember { mutableStateOf(DefaultCountry) }
    var showCountrySheet by remember { mutableStateOf(false) }

    Text("Doctor phone number", color = colors.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    Text(
        "We'll text you a one-time code to verify it's you.",
        color = colors.ink2, fontSize = 13.sp, lineHeight = 19.sp,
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

    // The number goes out exactly as typed; this composable performs no format or emptiness check
    // before calling onSend.
    RxButton(
        text = "Send code",
        onClick = { onSend(phone, country.dialCode) },
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        kind = RxButtonKind.Primary,
        size = RxButtonSize.Lg,
        enabled = !loading,
    )

    // Selecting a country here only updates country. The sheet stays composed until onDismiss
    // clears the flag.
    if (showCountrySheet) {
        CountryPickerSheet(
            selected = country,
            onSelect = { country = it },
            onDismiss = { showCountrySheet = false },
        )
    }
}

@Composable
private fun CodeStep(
    destination: String,
    devCode: String?,
    loading: Boolean,
    error: String?,
    onVerify: (code: String) -> Unit,
    onResend: () -> Unit,
) {
    val colors = rxColors
    // Keyed on destination, so a new destination discards what was typed and re-seeds the field.
    // devCode pre-fills it when present; for example, a null devCode gives an empty field.
    var code by remember(destination) { mutableStateOf(devCode ?: "") }

    Text("Enter the code", color = colors.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    Text(
        "Sent to $destination",
        color = colors.ink2, fontSize = 13.sp,
        modifier = Modifier.padding(top = 4.dp, bottom = 18.dp),
    )

    RxTextField(
        value = code,
        onValueChange = { code = it },
        placeholder = "6-digit code",
        modifier = Modifier.fillMaxWidth(),
        keyboardType = KeyboardType.Number,
        imeAction = ImeAction.Done,
    )
    // isNullOrBlank hides this line for a null devCode as well as for a whitespace-only one.
    if (!devCode.isNullOrBlank()) {
        Text(
            "Dev server code: $devCode",
            color = colors.ink3, fontSize = 11.5.sp,
            modifier = Modifier.padding(top = 6.dp),
        )
    }

    ErrorText(error)

    // Sends the code as typed. The placeholder mentions six digits, but nothing in this composable
    // enforces the length.
    RxButton(
        text = "Verify",
        onClick = { onVerify(code) },
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        kind = RxButtonKind.Primary,
        size = RxButtonSize.Lg,
        enabled = !loading,
    )
    // Disabled alongside Verify while loading, so from this screen a resend cannot be started
    // while a request is still pending.
    RxButton(
        text = "Resend code",
        onClick = onResend,
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        kind = RxButtonKind.Ghost,
        size = RxButtonSize.Md,
        enabled = !loading,
    )
}

/**
 * Internal so other screens in the module can reuse it. It renders nothing when error is null, so
 * callers can pass the view-model value straight through.
 */
@Composable
internal fun ErrorText(error: String?) {
    if (error != null) {
        Text(
            error, color = rxColors.red, fontSize = 12.5.sp, fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(top = 10.dp),
        )
    }
}
