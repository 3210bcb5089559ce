/*
 * Builds the settings tab from two sources: the view model supplies the profile, sign-in flag,
 * database info, preferred companies and refused-upload count, and the injected SettingsState
 * supplies verification, certificate upload progress, assistants, the pending confirmation and
 * toast messages. Each row is a composable lambda handed to GroupCard, and most rows navigate by
 * route through the shared `go` helper. Toasts go from state to a LaunchedEffect, which shows each
 * one and then calls consumeToast. The sign-out row calls state.logout, and a ConfirmSheet is
 * drawn whenever state.confirm holds SettingsConfirm.Logout; confirming it clears the confirmation
 * before calling viewModel.logout.
 */
package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.tn.rxindexapp.data.remote.api.ApiEndPoint
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxToggle
import com.tn.rxindexapp.ui.components.RxTopBar
import com.tn.rxindexapp.ui.theme.rxColors
import com.tn.rxindexapp.util.ImagePickSpec
import com.tn.rxindexapp.util.appVersionName
import com.tn.rxindexapp.util.rememberImagePicker
import com.tn.rxindexapp.util.toast.showToast
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Settings tab: the account and profile, BMDC verification (request, certificate upload) and
 * public visibility, the prescription settings, the medicine database, feedback, the app version,
 * and sign in / sign out.
 */
@Composable
fun SettingsScreen(
    navController: NavController,
    viewModel: SettingsViewModel = koinViewModel(),
    state: SettingsState = koinInject(),
) {
    // The first five values come from the view model and the rest from SettingsState;
    // collectAsState recomposes the screen on every emission of either.
    val profile by viewModel.profile.collectAsState()
    val signedIn by viewModel.signedIn.collectAsState()
    val db by viewModel.db.collectAsState()
    val companies by viewModel.companies.collectAsState()
    val refusedUploads by viewModel.refusedUploads.collectAsState()
    val verification by state.verification.collectAsState()
    val uploading by state.certificateUploading.collectAsState()
    val assistants by state.assistants.collectAsState()
    val confirm by state.confirm.collectAsState()
    val toast by state.toast.collectAsState()

    // Keyed on the SettingsState instance, so ensureLoaded runs when the screen enters composition
    // and again only if a different state object is injected.
    LaunchedEffect(state) { state.ensureLoaded() }
    // Keyed on the toast value, so each new value restarts the effect; a non-null message is shown
    // as a long toast and then handed back through consumeToast.
    LaunchedEffect(toast) {
        toast?.let {
            showToast(it, long = true)
            state.consumeToast()
        }
    }
    // The returned picker is the upload row's onClick; a picked file goes straight to
    // state.uploadCertificate with the Document pick spec.
    val pickCertificate = rememberImagePicker(onPicked = state::uploadCertificate, spec = ImagePickSpec.Document)
    // Lets every row pass only a route string to navController.navigate.
    val go = { route: String -> navController.navigate(route) }

    Column(Modifier.fillMaxSize().background(rxColors.bg)) {
        RxTopBar(title = "Settings")
        // TopCenter alignment plus the 760 dp width cap keeps the settings column centred and
        // narrow on wide windows, while the inner column scrolls on its own.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            Column(
                Modifier.widthIn(max = 760.dp).fillMaxWidth()
                    .verticalScroll(rememberScrollState()).padding(16.dp),
            ) {
                // GroupCard takes a list of composable lambdas, one per row, so each row decides
                // its own content at composition time.
                GroupCard(
                    label = "Account",
                    rows = listOf(
                        {
                            // A blank name falls back to "Your profile", and once a BMDC number is
                            // set the subtitle shows it, e.g. bmdc "12345" gives "BMDC 12345".
                            SRow(
                                profile.name.ifBlank { "Your profile" }, icon = Icons.Filled.Person,
                                sub = if (profile.bmdc.isBlank()) "Name, degrees, BMDC number, chambers" else "BMDC ${profile.bmdc}",
                                onClick = { go(Screen.Profile.route) },
                            )
                        },
                        {
                            // When publicUrl is null the subtitle describes the public profile
                            // instead of showing a link.
                            SRow(
                                "Public profile", icon = Icons.Filled.Public,
                                sub = verification.publicUrl ?: "Photo, bio and specialty patients see",
                                onClick = { go(Screen.SettingsPublicProfile.route) },
                            )
                        },
                    ),
                )
                // The whole verification card only exists for a signed-in user.
                if (signedIn) {
                    GroupCard(
                        label = "BMDC verification",
                        rows = listOf(
                            {
                                // The subtitle is the rejection reason, which may be null.
                                SRow(
                                    "Status", icon = Icons.Filled.VerifiedUser,
                                    value = verificationLabel(verification.status),
                                    sub = verification.rejectionReason,
                                )
                            },
                            {
                                // Disabled while an upload is running and once the status is
                                // Verified; hasCertificate decides whether the text offers a
                                // replacement or asks for a first upload.
                                SRow(
                                    "Upload certificate", icon = Icons.Filled.UploadFile,
                                    sub = if (verification.hasCertificate) "Certificate on file — upload again to replace it"
                                    else "A photo of your BMDC registration certificate",
                                    value = if (uploading) "Uploading…" else null,
                                    disabled = uploading || verification.status == VerificationState.Verified,
                                    onClick = pickCertificate,
                                )
                            },
                            {
                                // Disabled for Pending and Verified, so a request can only be sent
                                // from Unverified or Rejected; profile.bmdc is read when the row
                                // is clicked.
                                SRow(
                                    "Request verification", icon = Icons.AutoMirrored.Filled.Send,
                                    sub = "rxIndex checks your BMDC number and certificate",
                                    disabled = verification.status == VerificationState.Pending ||
                                        verification.status == VerificationState.Verified,
                                    onClick = { state.requestVerification(profile.bmdc) },
                                )
                            },
                            {
                                // The toggle's onChange checks for Verified again, so
                                // setPublicVisible is reached only for a verified account,
                                // whatever the row's disabled flag does to the trailing slot.
                                SRow(
                                    "Show my public profile", icon = Icons.Filled.Visibility,
                                    sub = if (verification.status == VerificationState.Verified) "Patients can find your card"
                                    else "Available once you are verified",
                                    disabled = verification.status != VerificationState.Verified,
                                    trailing = {
                                        RxToggle(
                                            on = verification.publicProfileVisible,
                                            onChange = {
                                                if (verification.status == VerificationState.Verified) state.setPublicVisible(it)
                                            },
                                        )
                                    },
                                )
                            },
                        ),
                    )
                }
                GroupCard(
                    label = "Prescriptions",
                    rows = listOf(
                        { SRow("Print settings", icon = Icons.Filled.Print, sub = "Paper, margins, letterhead", onClick = { go(Screen.SettingsPrintSettings.route) }) },
                        { SRow("Clinical templates", icon = Icons.Filled.Description, sub = "Saved complaints, advice and medicines", onClick = { go(Screen.SettingsClinicalTemplates.route) }) },
                        {
                            // takeIf turns a count of 0 into null, so no value is shown; 3
                            // companies shows "3".
                            SRow(
                                "Preferred companies", icon = Icons.Filled.Business,
                                value = companies.companies.size.takeIf { it > 0 }?.toString(),
                                sub = "Brands listed first in search",
                                onClick = { go(Screen.SettingsPreferredCompanies.route) },
                            )
                        },
                        {
                            // Same rule as the companies row: the assistant count is shown only
                            // when above zero.
                            SRow(
                                "Assistants", icon = Icons.Filled.Groups,
                                value = assistants.size.takeIf { it > 0 }?.toString(),
                                sub = "People who run your patient queue",
                                onClick = { go(Screen.SettingsAssistants.route) },
                            )
                        },
                    ),
                )
                GroupCard(
                    label = "App",
                    rows = listOf(
                        {
                            // A version of 0 or less shows no value, and any refused uploads
                            // replace the medicine count in the subtitle, e.g. refusedUploads = 2
                            // gives "2 prescriptions could not be uploaded".
                            SRow(
                                "Medicine database", icon = Icons.Filled.Storage,
                                value = if (db.version > 0) "v${db.version}" else null,
                                sub = if (refusedUploads > 0) "$refusedUploads prescriptions could not be uploaded"
                                else "${db.medicineCount} medicines",
                                onClick = { go(Screen.SettingsDatabase.route) },
                            )
                        },
                        { SRow("Send feedback", icon = Icons.Filled.Feedback, sub = "Report a problem or suggest a change", onClick = { go(Screen.SettingsFeedback.route) }) },
                        { SRow("Privacy policy", icon = Icons.Filled.Policy, onClick = { go(Screen.WebView.createRoute(ApiEndPoint.PRIVACY_POLICY, "Privacy policy")) }) },
                        { SRow("Version", icon = Icons.Filled.Info, value = appVersionName(), showChevron = false) },
                    ),
                )
                // Unlabelled card with one row that switches between sign out and sign in on the
                // signed-in flag.
                GroupCard(
                    rows = listOf(
                        {
                            if (signedIn) {
                                // Sign out goes to state.logout rather than the view model.
                                SRow("Sign out", icon = Icons.AutoMirrored.Filled.Logout, danger = true, onClick = state::logout)
                            } else {
                                SRow("Sign in", icon = Icons.AutoMirrored.Filled.Login, onClick = { go(Screen.DoctorSignIn.createRoute()) })
                            }
                        },
                    ),
                )
            }
        }
    }

    // Drawn after the main column so the sheet sits above it; dismissConfirm runs before
    // viewModel.logout, so the sheet closes first.
    if (confirm == SettingsConfirm.Logout) {
        ConfirmSheet(
            title = "Sign out?",
            body = "Your prescriptions are uploaded first, then this account's data is removed from this computer.",
            confirmLabel = "Sign out",
            confirmIcon = Icons.AutoMirrored.Filled.Logout,
            onConfirm = {
                state.dismissConfirm()
                viewModel.logout()
            },
            onDismiss = state::dismissConfirm,
            confirmKind = RxButtonKind.Danger,
        )
    }
}

/**
 * Used as an expression on the enum, so the when must cover every VerificationState; adding a
 * state without a label here fails to compile.
 */
private fun verificationLabel(state: VerificationState): String = when (state) {
    VerificationState.Unverified -> "Not verified"
    VerificationState.Pending -> "Under review"
    VerificationState.Verified -> "Verified"
    VerificationState.Rejected -> "Rejected"
}
