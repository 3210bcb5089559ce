package com.tn.rxindexapp.presentation.screens.publicprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import java.util.Locale

/**
 * Initials are uppercased with Locale.ROOT so the letter does not change with the device language
 * (for example, Turkish casing rules for "i"). Only an exact "Dr. " prefix is removed.
 */
@Composable
private fun PhotoHeader(
    photo: PhotoState,
    form: PublicProfile,
    letterhead: DoctorProfile,
    onPickPhoto: () -> Unit,
) {
    // First letter of the doctor's name without the "Dr. " title
    val initials = letterhead.name.removePrefix("Dr. ").take(1).uppercase(Locale.ROOT)
    PhotoWell(photo = photo, doctorPhotoUrl = form.photoUrl, initials = initials, onPickPhoto = onPickPhoto)
}

@Composable
private fun VerifiedCard(
    verified: Boolean,
    letterhead: DoctorProfile,
    sheet: OpenSheet,
    onSheet: (OpenSheet) -> Unit,
) {
    PpCard {
        VerifiedCardContent(verified = verified, letterhead = letterhead, sheet = sheet, onSheet = onSheet)
    }
}

@Composable
private fun SpecialtiesCard(
    form: PublicProfile,
    specialtyOptions: List<String>,
    sheet: OpenSheet,
    onSheet: (OpenSheet) -> Unit,
) {
    PpCard {
        SpecialtiesCardContent(form = form, specialtyOptions = specialtyOptions, sheet = sheet, onSheet = onSheet)
    }
}

@Composable
private fun DegreesSection(letterhead: DoctorProfile, viewModel: PublicProfileViewModel) {
    DegreeChips(
        degrees = letterhead.degrees,
        onToggle = viewModel::toggleDegree,
        onSelect = viewModel::onPrimaryDegreeChange,
    )
}

@Composable
private fun ExpertiseSection(form: PublicProfile, viewModel: PublicProfileViewModel) {
    ExpertiseChips(
        expertise = form.expertise,
        onToggle = viewModel::toggleExpertise,
        onSelect = viewModel::onPrimaryExpertiseChange,
    )
}

@Composable
private fun ExpertiseCard(form: PublicProfile, viewModel: PublicProfileViewModel) {
    PpCard {
        ExpertiseCardContent(form = form, viewModel = viewModel)
    }
}

/**
 * When primaryChamberId is null or matches no chamber, no card is marked main and the list keeps
 * its given order.
 */
@Composable
private fun ChambersSection(
    chambers: List<Chamber>,
    primaryChamberId: String?,
    viewModel: PublicProfileViewModel,
    onSheet: (OpenSheet) -> Unit,
) {
    // sortedByDescending is stable, so only the main chamber moves to the top and the rest keep
    // their given order. Since false sorts before true, descending order puts the main chamber
    // first.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Main chamber is listed first
        chambers.sortedByDescending { it.id == primaryChamberId }.forEach { chamber ->
            ChamberCard(
                chamber = chamber,
                isMain = chamber.id == primaryChamberId,
                onClick = { onSheet(OpenSheet.ChamberDetail(chamber)) },
                onMakeMain = { viewModel.makeMainChamber(chamber.id) },
            )
        }
        // The wording depends only on whether any chamber exists. Both labels open the same
        // new-chamber sheet.
        val label = if (chambers.isEmpty()) "Add a chamber" else "Add another chamber"
        RxButton(label = label, onClick = { onSheet(OpenSheet.NewChamber) }, modifier = Modifier.fillMaxWidth(), kind = RxButtonKind.Secondary, size = RxButtonSize.Lg, leadingIcon = Icons.Filled.Add)
    }
}
