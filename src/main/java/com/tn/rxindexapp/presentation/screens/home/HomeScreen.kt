/*
 * Home tab driven by three HomeViewModel flows: the doctor profile, saved medicines and a welcome
 * flag, each collected as Compose state so the screen redraws when they emit. Navigation goes
 * through the NavController: the Rx and Index destinations use switchToTab, and the other links
 * push a route with navigate. Starting a prescription asks the view model first; when it declines,
 * a local resume prompt lets the doctor continue the held draft or discard it, and both choices
 * end on the Rx tab. The welcome dialog follows only the view model flag and closes through
 * dismissWelcome.
 */
package com.tn.rxindexapp.presentation.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LocalHospital
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.navigation.switchToTab
import com.tn.rxindexapp.ui.components.ChamberSwitch
import com.tn.rxindexapp.ui.components.DrugTile
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.SectionLabel
import com.tn.rxindexapp.ui.theme.rxColors
import org.koin.compose.viewmodel.koinViewModel

/** Home tab: the doctor and active chamber, a new prescription, the other sections, saved medicines. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HomeScreen(
    navController: NavController,
    viewModel: HomeViewModel = koinViewModel(),
) {
    val c = rxColors
    // collectAsState keeps the latest value of each flow, so reading these values recomposes the
    // screen whenever the view model emits.
    val profile by viewModel.profile.collectAsState()
    val saved by viewModel.savedMedicines.collectAsState()
    val showWelcome by viewModel.showWelcome.collectAsState()
    // Patient name of a held draft while the resume prompt is open; null when closed.
    var resumeFor by remember { mutableStateOf<String?>(null) }

    // Rx is opened as a tab with switchToTab rather than pushed with navigate.
    val openRx = { navController.switchToTab(Screen.Rx.route) }
    // If startNewPrescription returns true, Rx opens at once; if it returns false, the resume
    // prompt opens. orEmpty turns a null patient name into an empty string, which still opens the
    // dialog because only null closes it.
    val newPrescription = {
        if (viewModel.startNewPrescription()) openRx()
        else resumeFor = viewModel.currentDraftPatientName().orEmpty()
    }

    // The content column is capped at 760 dp and centred in the full-width box, so on wide screens
    // it does not stretch edge to edge.
    Box(Modifier.fillMaxSize().background(c.bg), contentAlignment = Alignment.TopCenter) {
        Column(
            Modifier.widthIn(max = 760.dp).fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        ) {
            // A blank profile name falls back to "Welcome"; the BMDC line below is left out
            // entirely when it is blank.
            Text(
                if (profile.name.isBlank()) "Welcome" else profile.name,
                color = c.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold,
            )
            if (profile.bmdc.isNotBlank()) {
                Text("BMDC ${profile.bmdc}", color = c.ink3, fontSize = 12.5.sp, modifier = Modifier.padding(top = 2.dp))
            }
            // A chamber choice goes straight to the view model; the highlighted chamber is read
            // back from profile.activeChamberId on the next emission.
            ChamberSwitch(
                chambers = profile.chambers,
                activeChamberId = profile.activeChamberId,
                onSelect = viewModel::selectChamber,
                modifier = Modifier.padding(top = 12.dp),
            )
            RxButton(
                text = "New prescription",
                onClick = newPrescription,
                modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
                kind = RxButtonKind.Primary,
                size = RxButtonSize.Lg,
                leadingIcon = Icons.Filled.Add,
            )
            SectionLabel("Go to", modifier = Modifier.padding(top = 24.dp))
            // FlowRow wraps the fixed-size link tiles onto new lines as the width allows, with 10
            // dp gaps both ways.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                HomeLink("Search medicines", Icons.Filled.Search) { navController.switchToTab(Screen.Index.route) }
                HomeLink("Indications", Icons.Filled.LocalHospital) { navController.navigate(Screen.Indications.route) }
                HomeLink("Prescriptions", Icons.Filled.History) { navController.navigate(Screen.PrescriptionSearch.route) }
                HomeLink("Patient queue", Icons.Filled.Groups) { navController.navigate(Screen.PatientQueue.route) }
                HomeLink("Saved", Icons.Filled.Bookmark) { navController.navigate(Screen.Saved.route) }
                HomeLink("Profile", Icons.Filled.Person) { navController.navigate(Screen.Profile.route) }
            }
            if (saved.isNotEmpty()) {
                SectionLabel("Saved medicines", modifier = Modifier.padding(top = 24.dp))
                // Only the first 8 saved medicines are listed, and the whole section is hidden
                // when there are none.
                saved.take(8).forEach { medicine ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .clickable { navController.navigate(Screen.DrugDetails.createRoute(medicine.medicineId)) }
                            .padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        DrugTile(size = 36.dp)
                        Column(Modifier.weight(1f)) {
                            // Brand and strength are joined with a space and then trimmed, so an
                            // empty strength leaves no trailing space.
                            Text("${medicine.brandName} ${medicine.strength}".trim(), color = c.ink, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
                            Text(medicine.genericName, color = c.ink3, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }

    // Copied into a local val so the smart cast to non-null holds inside the dialog lambdas, which
    // a delegated var would not allow.
    val patient = resumeFor
    if (patient != null) {
        // Both buttons close the prompt and open Rx. "Start new" calls discardDraft before
        // switching, "Continue" leaves the draft untouched, and tapping outside only closes the
        // prompt.
        AlertDialog(
            onDismissRequest = { resumeFor = null },
            title = { Text("A prescription is in progress") },
            text = {
                Text(
                    if (patient.isBlank()) "Continue it, or discard it and start a new one?"
                    else "The prescription for $patient isn't finished. Continue it, or discard it and start a new one?",
                )
            },
            confirmButton = {
                TextButton(onClick = { resumeFor = null; openRx() }) { Text("Continue") }
            },
            dismissButton = {
                TextButton(onClick = {
                    resumeFor = null
                    viewModel.discardDraft()
                    openRx()
                }) { Text("Start new", color = c.red) }
            },
        )
    }
    // Independent of the resume prompt, so both dialogs can be open at the same time; the flag is
    // cleared only through the view model.
    if (showWelcome) WelcomeDialog(onDismiss = viewModel::dismissWelcome)
}

/**
 * A 150×84 dp card with the icon at the top and the label at the bottom. The icon has no content
 * description because the label already names the link.
 */
@Composable
private fun HomeLink(label: String, icon: ImageVector, onClick: () -> Unit) {
    val c = rxColors
    Column(
        Modifier
            .size(width = 150.dp, height = 84.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        Icon(icon, null, Modifier.size(22.dp), c.green)
        Text(label, color = c.ink, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
    }
}
