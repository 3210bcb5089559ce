/*
 * Renders the doctor's editable profile form from a DoctorProfile and the view model's state
 * flows. Each text field shows the profile value next to the matching DoctorProfile.SAMPLE value,
 * and commits edits through a view-model edit method. The specialty field is the exception:
 * tapping it opens a picker sheet, and choices go back through pickSpecialty or otherSpecialty.
 * While an identity change is pending, the four identity text fields are locked and a row for
 * submitting the notice to rxIndex may appear.
 */
package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.presentation.screens.publicprofile.PickerOption
import com.tn.rxindexapp.presentation.screens.publicprofile.PickerSheet
import com.tn.rxindexapp.presentation.screens.publicprofile.specialtyOptions

@Composable
private fun DoctorForm(profile: DoctorProfile, vm: DoctorProfileViewModel) {
    val sample = DoctorProfile.SAMPLE
    val sampleChamber = sample.activeChamber
    // Locks name, style, register and qualifications, but not specialty, which is never passed
    // locked.
    val identityChangePending by vm.identityChangePending.collectAsState()
    val loaded by vm.loaded.collectAsState()
    // The specialty catalogue drives both the resolved label below and the picker,
    // so the two stay consistent.
    val specialties by vm.specialties.collectAsState()
    val specialty by vm.specialty.collectAsState()
    // The specialty shown on the profile — the resolved label, never a raw key. An "Other"
    // entry shows the label the user typed; a pending specialty shows its awaiting-review note.
    val specialtyLabel = when {
        // This branch is checked before the pending one, so a pending "Other" entry shows its
        // typed label rather than the display name plus note. The isNotBlank check stops a blank
        // key from matching a blank otherKey. Without it, that case would show "Other — awaiting
        // review".
        specialty.specialtyKey == specialties.otherKey && specialty.specialtyKey.isNotBlank() ->
            specialty.specialtyOther.ifBlank { "Other — awaiting review" }
        specialty.specialtyPending -> "${specialty.specialtyDisplay} — awaiting review"
        else -> specialty.specialtyDisplay
    }
    // Whether the specialty picker is open. "Other" takes a free label that is sent
    // to rxIndex for review.
    var pickingSpecialty by remember { mutableStateOf(false) }
    if (pickingSpecialty) {
        // Each sheet callback first calls the view model and then clears pickingSpecialty, so the
        // sheet closes after every choice. onSelect also passes the current specialty so
        // pickSpecialty can compare against it. onDismiss is remembered, so the same lambda
        // instance is kept across recompositions.
        PickerSheet(
            title = "Specialty",
            subtitle = "What you treat. This is what patients search the rxIndex directory by — it is not printed on the letterhead.",
            options = specialtyOptions(specialties),
            selected = specialty.specialtyKey,
            otherOption = PickerOption(
                specialties.otherKey, "Other",
                "Sent to rxIndex for review",
            ),
            otherFreeText = specialty.specialtyOther,
            onSelect = { picked ->
                vm.pickSpecialty(picked, specialties, specialty)
                pickingSpecialty = false
            },
            onDismiss = remember { { pickingSpecialty = false } },
            onOther = { typed ->
                vm.otherSpecialty(typed, specialties)
                pickingSpecialty = false
            },
        )
    }
    Column(verticalArrangement = Arrangement.spacedBy(22.dp)) {
        FormGroup("IDENTITY") {
            ProfileField("Full name", "Must match your NMC register entry", profile.name, sample.name,
                onCommit = vm::editLegalName, locked = identityChangePending, verifiable = true)
            ProfileField("Style", "e.g. Dr · Mr · Ms · Prof (Mrs retiring June 2026)",
                profile.credentialStyle, sample.credentialStyle,
                onCommit = vm::editCredentialStyle, locked = identityChangePending, verifiable = true)
            ProfileField("Register", "The plain convention prints the register only and omits the number, " +
                "which the NMC does not issue publicly — it stays on rxIndex",
                profile.registrationType, sample.registrationType,
                onCommit = vm::editRegistrationType, locked = identityChangePending, verifiable = true)
            // The qualification list is shown as one string, for example ["MBBS", "FCPS"] displays
            // as "MBBS · FCPS". The sample is formatted the same way.
            ProfileField("Qualifications", "Letters after your name — typed exactly as rxIndex has them",
                profile.postNominal.joinToString(" · "), sample.postNominal.joinToString(" · "),
                onCommit = vm::editPostNominals, locked = identityChangePending, verifiable = true)
            // onCommit is a no-op because this field is changed only through the picker. onClick
            // opens the sheet by setting pickingSpecialty.
            ProfileField("Specialty", "What you treat — what patients search by! It also comes up on your public profile, " +
                "not on the letterhead. Pick one · \"Other\" adds a label for review",
                specialtyLabel, sample.specialtyDisplay,
                onCommit = {}, verifiable = true, selectable = true,
                onClick = { pickingSpecialty = true })
            // The hint appears only once loaded is true.
            if (loaded) FieldHint("Once verified, any change here opens an administrative note to rxIndex. " +
                "Until approval the identity fields are held; direct editing opens once your verification is in.")
            // Offered only while an identity change is pending and its notice has not been sent.
            if (identityChangePending && !profile.identityRequestSent) {
                // The button is disabled while profile.sending is true, so it cannot be pressed
                // again while that flag is set.
                ActionRow("Submit notice to rxIndex", enabled = !profile.sending) { vm.sendProfileNotice() }
            }
        }
        FormGroup("PRACTICE & CHAMBER") {
            ProfileField("Practice", "Shared across all your sessions", profile.practice, sample.practice,
                onCommit = vm::editPractice)
            // Chamber name and address read from profile.activeChamber, and their placeholders
            // come from the sample's active chamber.
            ProfileField("Chamber name", "Your room or clinic suite", profile.activeChamber.name,
                sampleChamber.name, onCommit = vm::editChamberName)
            ProfileField("Chamber address", "Shown on your printed ward album · never in the QR/PDF " +
                "— it prints as text because an address goes stale when you move",
                profile.activeChamber.address, sampleChamber.address, onCommit = vm::editChamberAddress)
        }
    }
}
