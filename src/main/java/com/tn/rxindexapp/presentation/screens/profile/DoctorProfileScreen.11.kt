package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.presentation.screens.publicprofile.PickerOption
import com.tn.rxindexapp.ui.components.Letterhead

// Letterhead preview shown beside the desktop profile form.
@Composable
private fun DesktopProfileLetterhead(profile: DoctorProfile) {
    Letterhead(doctor = profile, print = false, nameScale = 24.dp)
}

// Picking "other" keeps the picker open so the custom specialty can be typed in.
private fun onSpecialtyPicked(
    vm: DoctorProfileViewModel,
    specialties: State<SpecialtyCatalogue>,
    specialty: State<PublicProfile>,
    pickingSpecialty: MutableState<Boolean>,
    option: PickerOption
) {
    if (option.key == specialties.value.otherKey) {
        // The current custom text is passed back in, so picking "other" again keeps what was typed
        // rather than clearing it.
        vm.chooseSpecialty(option.key, specialty.value.specialtyOther)
    } else {
        vm.chooseSpecialty(option.key)
        // Only a concrete specialty closes the picker at once.
        pickingSpecialty.value = false
    }
}

private fun onOtherSpecialtyTyped(
    vm: DoctorProfileViewModel,
    specialties: State<SpecialtyCatalogue>,
    pickingSpecialty: MutableState<Boolean>,
    typed: String
) {
    // Typed text is always stored under the "other" key, and then the picker closes.
    vm.chooseSpecialty(specialties.value.otherKey, typed)
    pickingSpecialty.value = false
}

/**
 * Edits are keyed by the active chamber's id, so they apply to that chamber only.
 */
private fun onChamberNameChanged(vm: DoctorProfileViewModel, active: Chamber, value: String) {
    vm.setChamberName(active.id, value)
}

private fun onChamberAddressChanged(vm: DoctorProfileViewModel, active: Chamber, value: String) {
    vm.setChamberAddress(active.id, value)
}

private fun onChamberPhoneChanged(vm: DoctorProfileViewModel, active: Chamber, value: String) {
    vm.setChamberPhone(active.id, value)
}

private fun onChamberHoursChanged(vm: DoctorProfileViewModel, active: Chamber, value: String) {
    vm.setChamberHours(active.id, value)
}

/**
 * A null fee is passed through unchanged, so a cleared fee field reaches the view model as null.
 */
private fun onChamberVisitFeeChanged(vm: DoctorProfileViewModel, active: Chamber, value: Int?) {
    vm.setChamberVisitFee(active.id, value)
}

private fun onChamberFollowUpFeeChanged(vm: DoctorProfileViewModel, active: Chamber, value: Int?) {
    vm.setChamberFollowUpFee(active.id, value)
}

private fun onChamberReportFeeChanged(vm: DoctorProfileViewModel, active: Chamber, value: Int?) {
    vm.setChamberReportFee(active.id, value)
}

@Composable
private fun DoctorFormFields(
    profile: DoctorProfile,
    vm: DoctorProfileViewModel,
    sample: DoctorProfile,
    specialtyLabel: String,
    loaded: State<Boolean>,
    pickingSpecialty: MutableState<Boolean>,
    identityChangePending: State<Boolean>
) {
    DocField(
        "Full name", profile.name, remember(vm) { vm::setName },
        sample.name,
        error = if (loaded.value && profile.name.isBlank())
            "Required — an empty name won't be saved" else null
    )
    DocField(
        "Degrees", profile.degrees, remember(vm) { vm::setDegrees },
        sample.degrees, hint = "shown under your name"
    )
    DocField(
        "Designation", profile.designation,
        remember(vm) { vm::setDesignation },
        sample.designation, hint = "your post — prints on the letterhead"
    )
    // Specialty: a tappable field that opens the specialty picker.
    SpecialtyField(specialtyLabel, onClick = { pickingSpecialty.value = true })
    DocField(
        "BMDC registration no.", profile.bmdc,
        remember(vm) { vm::setBmdc },
        sample.bmdc,
        error = if (loaded.value && profile.bmdc.isBlank())
            "Required — an empty BMDC number won't be saved" else null
    )
    if (identityChangePending.value) {
        IdentityChangeWarning(
            onConfirm = remember(vm) { vm::confirmIdentityChange },
            onCancel = remember(vm) { vm::cancelIdentityChange }
        )
    }
}
