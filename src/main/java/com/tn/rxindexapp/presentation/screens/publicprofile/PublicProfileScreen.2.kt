package com.tn.rxindexapp.presentation.screens.publicprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.components.RxToggle
import com.tn.rxindexapp.ui.theme.RxColors

/** Opens the edit sheet for the given chamber. */
private fun openEditChamberSheet(chamber: Chamber, sheet: MutableState<OpenSheet>) {
    // OpenSheet is a single value, so this replaces whichever sheet is currently open.
    sheet.value = OpenSheet.EditChamber(chamber)
}

/** Phone-only editor: the number cards show, plus its publish toggle. */
@Composable
private fun publicProfileContent(viewModel: PublicProfileViewModel, form: State<PublicProfile>, c: RxColors) {
    // This function emits the Column and the Row as siblings with no wrapping layout, so they only
    // stack vertically if the caller places this inside a Column.
    Column(modifier = Modifier.padding(14.dp))
    {
        // Controlled input: `value` echoes the form state, `onValueChange`
        // writes the typed value back to the ViewModel.
        val phone = form.value.phone
        // remember(viewModel) keeps one callback instance across recompositions while the
        // ViewModel stays the same, and makes a new one only when it changes.
        val onPhoneChange = remember(viewModel) { viewModel::onPhoneChange }
        RxTextField(
            value = phone,
            onValueChange = onPhoneChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = "01XXX XXX XXX",
            keyboardType = KeyboardType.Phone
        )
    }

    // Privacy toggle: show the phone on the public profile, or keep it private.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(13.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text the width left over, so the toggle keeps its own size at the
        // end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "Show it on my profile",
                color = c.ink, fontSize = 14.5.sp, fontWeight = FontWeight.Bold
            )

            Text(
                if (form.value.phonePublic)
                    "Any patient who finds you can call this number. Chambers with their own number show that instead."
                else
                    "Kept private. rxIndex still uses it to reach you about your account.",
                modifier = Modifier.padding(top = 2.dp),
                color = c.ink2, fontSize = 12.5.sp, lineHeight = 17.sp
            )
        }

        val phonePublic = form.value.phonePublic
        // Same as the phone callback: one remembered instance per ViewModel.
        val onPhonePublicChange = remember(viewModel) { viewModel::onPhonePublicChange }
        RxToggle(
            checked = phonePublic,
            onCheckedChange = onPhonePublicChange
        )
    }
}
