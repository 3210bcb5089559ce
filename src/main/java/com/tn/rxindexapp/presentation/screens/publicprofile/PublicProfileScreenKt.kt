package com.tn.rxindexapp.presentation.screens.publicprofile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.domain.model.PublicProfile
import com.tn.rxindexapp.ui.components.RxTag
import com.tn.rxindexapp.ui.components.RxTagTone

/** Profile details that are still blank. Empty = nothing missing. */
private fun blanksIn(profile: PublicProfile, degrees: String, chambers: List<Chamber>): List<String> {
    val missing = mutableListOf<String>()
    // Entries are added in a fixed order, photo first and chamber address last.
    if (profile.photoUrl.isBlank()) missing += "photo"
    if (degrees.isBlank()) missing += "degrees"
    if (profile.specialtyKey.isBlank()) missing += "specialty"
    // all() is true on an empty list, so a profile with no chambers reports both chamber district
    // and chamber address as missing. One chamber with a filled district or address clears that
    // entry.
    if (chambers.all { it.district.isBlank() }) missing += "chamber district"
    if (chambers.all { it.address.isBlank() }) missing += "chamber address"
    return missing
}

/**
 * Only the first name is capitalised. From three names up, the rest are counted, e.g. photo,
 * degrees, specialty, chamber address gives "Photo, degrees and 2 more changed."
 */
private fun changedSentence(changed: List<String>): String = when (changed.size) {
    0 -> "Everything here is on your account."
    1 -> "${changed[0].replaceFirstChar { it.uppercase() }} changed."
    2 -> "${changed[0].replaceFirstChar { it.uppercase() }} and ${changed[1]} changed."
    else -> "${changed[0].replaceFirstChar { it.uppercase() }}, ${changed[1]} and ${changed.size - 2} more changed."
}

@Composable
private fun verificationBadge(verified: Boolean) {
    // An unverified registration still gets a tag, the gold "Checking" one.
    if (verified) {
        RxTag("Verified", tone = RxTagTone.Green, dot = true, icon = Icons.Filled.Check)
    } else {
        RxTag("Checking", tone = RxTagTone.Gold, dot = true)
    }
}

// Identity rows are locked: tapping them opens the locked-identity sheet.
@Composable
private fun registrationRows(
    letterhead: State<DoctorProfile>,
    sheet: MutableState<OpenSheet>,
    verified: Boolean,
) {
    PpRow(
        label = "Full name", value = letterheadOf(letterhead).name,
        placeholder = "Not on the register yet",
        locked = true,
        onLockedClick = { setSheet(sheet, OpenSheet.LockedIdentity) },
    )
    PpRow(
        label = "BMDC registration", value = letterheadOf(letterhead).bmdc,
        placeholder = "Not added", mono = true,
        locked = true,
        onLockedClick = { setSheet(sheet, OpenSheet.LockedIdentity) },
        trailing = { verificationBadge(verified) },
    )
}

@Composable
private fun specialtyRow(
    form: State<PublicProfile>,
    specialties: State<SpecialtyCatalogue>,
    sheet: MutableState<OpenSheet>,
) {
    // The other key is checked before the pending flag, so a blank free-text specialty still reads
    // as awaiting review.
    val isOther = formOf(form).specialtyKey == specialtiesOf(specialties).otherKey
    val woolly = if (isOther) {
        formOf(form).specialtyOther.ifBlank { "Other — awaiting review" }
    } else if (formOf(form).specialtyPending) {
        "${formOf(form).specialtyDisplay} — awaiting review"
    } else {
        formOf(form).specialtyDisplay
    }
    PpRow(
        label = "Specialty", value = woolly,
        placeholder = "Not chosen",
        mono = true,
        onClick = { setSheet(sheet, OpenSheet.Specialty) },
    )
}

@Composable
private fun experienceRow(viewModel: PublicProfileViewModel, form: State<PublicProfile>) {
    Column(modifier = Modifier.padding(14.dp)) {
        ExperienceField(formOf(form).experienceYears, viewModel::setExperienceYears)
    }
}
