/*
 * Renders the second setup step, where a doctor edits identity, chamber and contact details. Every
 * keystroke goes into the view model's draft through a one-property copy, either of the profile or
 * of a chamber chosen by id. The screen shows the draft if there is one, else the saved profile,
 * else a sample profile, and that sample also supplies the placeholders. DoctorForm lays out the
 * sections, ChamberFees turns fee text into integers, and DocField is the shared labelled field
 * that shows an error or a hint beneath it. Continue saves and leaves for the practice step only
 * when the save succeeds.
 */
package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.ui.theme.rxColors

@Composable
fun DoctorProfileScreen(
    vm: DoctorProfileViewModel,
    nav: NavController,
) {
    // The draft, saved profile and error map are all collected as lifecycle-aware state, so any
    // change in the view model recomposes the form.
    val draft by vm.draft.collectAsStateWithLifecycle()
    val saved by vm.saved.collectAsStateWithLifecycle()
    val errors by vm.errors.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // The sample is remembered, so the placeholder texts and fallback values stay the same across
    // recompositions.
    val sampleProfile = remember { com.tn.rxindexapp.util.sampleDoctorProfile() }
    // This assumes the sample has at least one chamber, because first() throws on an empty list.
    val sampleChamber = remember(sampleProfile) { sampleProfile.chambers.first() }

    // The order is draft, then saved, then sample. For example, with no edits yet and a saved
    // profile, the saved values fill the fields. With neither, the sample's real values appear as
    // field text, not just as placeholders.
    val profile = remember(draft, saved, sampleProfile) {
        draft ?: saved ?: sampleProfile
    }

    SetupShell(
        step = 2,
        snackbarHostState = snackbarHostState,
        footer = {
            Button(
                shape = RectangleShape,
                colors = ButtonDefaults.buttonColors(containerColor = rxColors.forest, contentColor = Color.White),
                onClick = {
                    val ok = vm.save()
                    if (ok) {
                        // This runs only after save() returns true. Editing mode is switched off
                        // before navigating, so a failed save keeps the user on this step with
                        // errors shown.
                        vm.toggleEditingProfile(false)
                        nav.navigate("practice")
                    }
                }
            ) { Text("Continue to practice") }
            OutlinedButton(onClick = { vm.discardEdits(); vm.toggleEditingProfile(false) }) { Text("Discard") }
        },
        eyebrow = "Step 2 of 3 · Setup",
        title = "Your doctor profile",
        subtitle = "Identity on every prescription plus a chamber profile — fees, hours and seal — that a chemist can act on.",
    ) {
        // The error map is passed down so the contact fields can show the messages produced by
        // validation.
        DoctorForm(profile, vm, sampleProfile, sampleChamber, errors)
    }
}

@Composable
private fun DoctorForm(
    profile: DoctorProfile,
    vm: DoctorProfileViewModel,
    sample: DoctorProfile,
    sampleChamber: Chamber,
    errors: Map<String, String>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text("PERSONAL DETAILS", style = kLabel, color = rxColors.teal)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(Modifier.weight(1f)) {
                // Each field reads its value from the displayed profile and writes back by copying
                // the draft with one property changed, so the text shown always comes from view
                // model state.
                DocField("Full name", profile.fullName, { vm.updateDraft { d -> d.copy(fullName = it) } },
                    sample.fullName)
            }
            // Honorific takes a fixed 110dp width, and full name takes whatever width remains in
            // the row.
            Box(Modifier.width(110.dp)) {
                DocField("Honorific", profile.honorific, { vm.updateDraft { d -> d.copy(honorific = it) } },
                    sample.honorific)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The weights 0.6 and 0.4 split the row 60:40 between degrees and speciality.
            Box(Modifier.weight(0.6f)) {
                DocField("Degrees", profile.degrees, { vm.updateDraft { d -> d.copy(degrees = it) } }, sample.degrees)
            }
            Box(Modifier.weight(0.4f)) {
                DocField("Speciality", profile.speciality, { vm.updateDraft { d -> d.copy(speciality = it) } }, sample.speciality)
            }
        }
        DocField("Tagline", profile.tagline, { vm.updateDraft { d -> d.copy(tagline = it) } }, sample.tagline)
        // Institute is written through a view model setter reference rather than a copy lambda.
        DocField("Working institute", profile.institute, vm::setInstitute,
            sample.institute, hint = "current workplace")
        // Selecting a chamber changes activeChamberId, which rebinds every chamber field below to
        // that chamber.
        ChamberSelector(
            chambers = profile.chambers,
            activeChamberId = profile.activeChamberId,
            onSelect = { vm.setActiveChamber(it) },
            onAdd = { vm.addBlankChamber() },
        )
        // All chamber fields below edit the currently active chamber
        val active = profile.activeChamber
        // The update targets the chamber by the id captured at this composition, not by its
        // position in the list.
        DocField("Chamber name", active.name, { vm.updateChamber(active.id) { c -> c.copy(name = it) } },
            sampleChamber.name)
        // With area set, the address field becomes multi-line and at least 70dp tall, and its
        // keyboard shows a Done action.
        DocField("Chamber address", active.address, { vm.updateChamber(active.id) { c -> c.copy(address = it) } },
            sampleChamber.address, area = true, imeAction = ImeAction.Done)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(Modifier.weight(1f)) {
                DocField("Phone", active.phone, { vm.updateChamber(active.id) { c -> c.copy(phone = it) } },
                    sampleChamber.phone)
            }
            Box(Modifier.weight(1f)) {
                DocField("Visiting hours", active.hours, { vm.updateChamber(active.id) { c -> c.copy(hours = it) } },
                    sampleChamber.hours)
            }
        }
        ChamberFees(
            active,
            { vm.updateChamber(active.id) { c -> c.copy(visitFee = it) } },
            { vm.updateChamber(active.id) { c -> c.copy(followUpFee = it) } },
            { vm.updateChamber(active.id) { c -> c.copy(reportFee = it) } },
        )
        // The remove link appears only when there are two or more chambers, so this form never
        // removes the last one.
        if (profile.chambers.size > 1) {
            Text(
                "Remove this chamber",
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { vm.removeChamber(active.id) }
                    .padding(vertical = 4.dp),
                color = rxColors.red,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Hairline()

        Text("CONTACT & ID", style = kLabel, color = rxColors.teal)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(Modifier.weight(1f)) {
                // Errors are looked up under the keys "bmdcReg", "phoneIntl" and "email". A
                // missing key yields null, and the field then shows no message.
                DocField("BMDC #", profile.bmdcReg, { vm.updateDraft { d -> d.copy(bmdcReg = it) } }, sample.bmdcReg,
                    error = errors["bmdcReg"])
            }
            Box(Modifier.weight(1f)) {
                DocField("Phone (intl)", profile.phoneIntl, { vm.updateDraft { d -> d.copy(phoneIntl = it) } },
                    sample.phoneIntl, error = errors["phoneIntl"])
            }
        }
        DocField("Email", profile.email, { vm.updateDraft { d -> d.copy(email = it) } }, sample.email,
            error = errors["email"])
    }
}

@Composable
private fun ChamberFees(
    chamber: Chamber,
    onVisitFee: (Int) -> Unit,
    onFollowUpFee: (Int) -> Unit,
    onReportFee: (Int) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("FEES", style = kLabel, color = rxColors.teal)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(Modifier.weight(1f)) {
                // Text that does not parse becomes 0. Clearing the field gives "", toIntOrNull
                // returns null and 0 is stored, so the field shows "0" again; typing "15a" also
                // stores 0.
                DocField("Visit", chamber.visitFee.toString(), { onVisitFee(it.toIntOrNull() ?: 0) },
                    "1500")
            }
            Box(Modifier.weight(1f)) {
                DocField("Follow-up", chamber.followUpFee.toString(), { onFollowUpFee(it.toIntOrNull() ?: 0) },
                    "700")
            }
            Box(Modifier.weight(1f)) {
                DocField("Report", chamber.reportFee.toString(), { onReportFee(it.toIntOrNull() ?: 0) },
                    "400")
            }
        }
    }
}

@Composable
private fun DocField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    placeholder: String,
    hint: String? = null,
    area: Boolean = false,
    imeAction: ImeAction = ImeAction.Default,
    error: String? = null,
) {
    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(label, style = kLabel, color = rxColors.teal)
        // The field is controlled: its text changes only when onChange updates the state that
        // feeds value back in.
        TextField(
            value = value,
            onValueChange = onChange,
            placeholder = { Text(placeholder, fontSize = 13.5.sp, color = rxColors.faint) },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = if (area) 70.dp else 40.dp),
            textStyle = TextStyle(
                fontSize = 13.5.sp,
                color = rxColors.ink
            ),
            singleLine = !area,
            shape = RoundedCornerShape(5.dp),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = rxColors.surface,
                unfocusedContainerColor = rxColors.surface,
                disabledContainerColor = rxColors.surface,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                cursorColor = rxColors.teal,
                focusedTextColor = rxColors.ink,
                unfocusedTextColor = rxColors.ink
            ),
            keyboardOptions = KeyboardOptions(imeAction = imeAction),
        )
        // An error replaces the hint. For example, a BMDC field with an error shows only the red
        // message, institute shows its hint, and fields with neither show nothing below.
        if (error != null) Text(error, style = kHint, color = rxColors.red)
        else if (hint != null) Text(hint, style = kHint, color = rxColors.faint)
    }
}
