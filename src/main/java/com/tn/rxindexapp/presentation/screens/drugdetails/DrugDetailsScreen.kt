/*
 * Shows one drug's details, driven by the view model's state and intents: the screen only renders
 * state and sends `Intent`s back through `setEvent`. Loading runs once per `drugId` unless details
 * are already loaded. One-off effects are collected into `DrugDetailsEffectCollector` together
 * with the draft store, the nav controller and the toast holder. The success body shows catalogue
 * tags and actions, then either the monograph or a notice explaining why it is absent, with a
 * retry or profile step where one applies.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tn.rxindexapp.domain.model.DrugDetails
import com.tn.rxindexapp.domain.model.MonographAccess
import com.tn.rxindexapp.domain.model.MonographSection
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.presentation.screens.builder.priceLabel
import com.tn.rxindexapp.presentation.screens.drugdetails.DrugDetailsContract.DrugDetailsState
import com.tn.rxindexapp.presentation.screens.drugdetails.DrugDetailsContract.Intent
import com.tn.rxindexapp.presentation.screens.drugdetails.components.BottomNavigationBar
import com.tn.rxindexapp.presentation.screens.drugdetails.components.DrugDetailsTopBar
import com.tn.rxindexapp.presentation.screens.drugdetails.components.DrugHeaderSection
import com.tn.rxindexapp.presentation.screens.drugdetails.components.DrugInfoCard
import com.tn.rxindexapp.presentation.screens.drugdetails.components.ExpandableSection
import com.tn.rxindexapp.presentation.screens.drugdetails.components.MedicalDisclaimer
import com.tn.rxindexapp.presentation.screens.drugdetails.components.PregnancySafetyInfo
import com.tn.rxindexapp.presentation.screens.drugdetails.components.PrescriptionActionButtons
import com.tn.rxindexapp.presentation.screens.queue.QueueToast
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxTag
import com.tn.rxindexapp.ui.components.RxTagTone
import com.tn.rxindexapp.ui.components.bodyGutter
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * File-private; reordering these entries changes their ordinal values and iteration order.
 */
private enum class AccordionTone { Green, Red, Gold }

/**
 * Drug details: the brand's catalogue card and price, the generic's monograph as the access
 * rules allow it, and the actions to add it to the prescription, see brand alternatives and save
 * it.
 */
@Composable
fun DrugDetailsScreen(drugId: String, navController: NavController) {
    val viewModel: DrugDetailsViewModel = koinViewModel()
    // Injected here only to hand to the effect collector, which acts on the prescription draft.
    val store: RxDraftStore = koinInject()
    val state = viewModel.state.collectAsState()
    val toastMsg = remember { mutableStateOf<String?>(null) }
    val c = rxColors

    // Coming back to this entry keeps what is loaded; only a first visit loads.
    LaunchedEffect(drugId) {
        // Skipped when the state is already Success, so returning to this entry keeps the loaded
        // details instead of showing the spinner again.
        if (state.value.drugDetailsState !is DrugDetailsState.Success) viewModel.setEvent(Intent.LoadDrugDetails(drugId))
    }
    LaunchedEffect(viewModel) {
        // Keyed on the view model, so collection starts once per instance. The collector gets the
        // state holder and toast holder so effects can read the state and raise messages.
        viewModel.effect.collect(DrugDetailsEffectCollector(store, navController, null, state, toastMsg))
    }
    LaunchedEffect(toastMsg.value) {
        // Same 1.8 s toast timer pattern: a new message relaunches the effect and restarts the
        // delay, and null ends it.
        if (toastMsg.value != null) {
            delay(1_800)
            toastMsg.value = null
        }
    }

    val s = state.value
    // Null until details load, in which case the top bar falls back to a generic title.
    val drug = (s.drugDetailsState as? DrugDetailsState.Success)?.drug
    Scaffold(
        topBar = {
            DrugDetailsTopBar(
                title = drug?.brandName ?: "Drug details",
                onBackClick = { viewModel.setEvent(Intent.NavigateBack) },
                isSaved = s.isSaved,
                onSaveClick = { viewModel.setEvent(Intent.ToggleSaveDrug) }
            )
        },
        bottomBar = {
            BottomNavigationBar(
                selectedItem = s.selectedNavigationItem,
                onItemSelected = { viewModel.setEvent(Intent.NavigationItemSelected(it)) }
            )
        },
        containerColor = c.bg
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The body depends only on the load state. The toast below is drawn in the same Box in
            // every branch.
            when (val details = s.drugDetailsState) {
                DrugDetailsState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = c.green)
                }
                is DrugDetailsState.Error -> Column(
                    modifier = Modifier.fillMaxSize().padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)
                ) {
                    Text(details.message, color = c.ink, fontSize = 15.sp)
                    // Retry sends its own intent rather than repeating the initial load with the
                    // id.
                    RxButton(text = "Try again", onClick = { viewModel.setEvent(Intent.RetryLoadDrugDetails) })
                }
                is DrugDetailsState.Success -> DetailsBody(
                    drug = details.drug,
                    isEnriching = s.isEnriching,
                    isIndicationsExpanded = s.isIndicationsExpanded,
                    onIntent = viewModel::setEvent,
                    onCompleteProfile = { navController.navigate(Screen.Profile.route) }
                )
            }
            toastMsg.value?.let { QueueToast(it, Modifier.align(Alignment.BottomCenter)) }
        }
    }
}

@Composable
private fun DetailsBody(
    drug: DrugDetails,
    isEnriching: Boolean,
    isIndicationsExpanded: Boolean,
    onIntent: (Intent) -> Unit,
    onCompleteProfile: () -> Unit,
) {
    val c = rxColors
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Column(
            modifier = Modifier
                .widthIn(max = 820.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = bodyGutter(), vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Shown above already-loaded details while `isEnriching` is set, so the content stays
            // usable during the extra fetch.
            if (isEnriching) LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = c.green)
            DrugHeaderSection(brandName = drug.brandName, isOtc = false, genericName = drug.genericName)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (!drug.isRegistered) RxTag("Not registered", tone = RxTagTone.Red)
                // When the price is withheld, the gold tag replaces the price entirely. Otherwise
                // a price tag appears only if `priceLabel` returns non-null.
                if (drug.priceWithheld) {
                    RxTag("Price shown to verified doctors", tone = RxTagTone.Gold)
                } else {
                    priceLabel(drug.price)?.let { RxTag(it, tone = RxTagTone.Green) }
                }
                drug.packSize?.let { RxTag(it, tone = RxTagTone.Neutral) }
            }
            DrugInfoCard(strength = drug.strength, dosageForm = drug.form, manufacturer = drug.manufacturer)
            PrescriptionActionButtons(
                onAddToPrescription = { onIntent(Intent.AddToPrescription) },
                onShowBrandAlternatives = { onIntent(Intent.ShowBrandAlternatives) }
            )

            // The monograph is drawn only for AVAILABLE. Every other access value goes to the
            // notice, which is why the notice's AVAILABLE message is never shown.
            if (drug.monographAccess == MonographAccess.AVAILABLE) {
                Monograph(drug, isIndicationsExpanded, onToggleIndications = { onIntent(Intent.ToggleIndicationsExpanded) })
            } else {
                MonographNotice(
                    access = drug.monographAccess,
                    onRetry = { onIntent(Intent.RetryLoadDrugDetails) },
                    onCompleteProfile = onCompleteProfile
                )
            }
            MedicalDisclaimer(disclaimerText = drug.disclaimer)
        }
    }
}

/** The generic's monograph: indications, dosage, warnings, side effects, advice. */
@Composable
private fun Monograph(drug: DrugDetails, isIndicationsExpanded: Boolean, onToggleIndications: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Box(modifier = Modifier.clip(RoundedCornerShape(14.dp)).background(rxColors.card)) {
            ExpandableSection(title = "Indications", isExpanded = isIndicationsExpanded, onToggle = onToggleIndications) {
                Text(drug.indications, color = rxColors.ink, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 16.dp))
            }
        }
        // Structured dosage sections take priority. Without them, the single `dosage` text is
        // wrapped in one "Dosage" block.
        if (drug.dosageSections.isNotEmpty()) {
            drug.dosageSections.forEach { MonographBlock(it, AccordionTone.Green) }
        } else {
            MonographBlock(MonographSection("Dosage", drug.dosage), AccordionTone.Green)
        }
        drug.modeOfAction?.let { MonographBlock(MonographSection("Mode of action", it), AccordionTone.Green) }
        if (drug.warnings.isNotEmpty()) {
            // List entries are joined with a blank line between them into one block. Empty lists
            // produce no block at all.
            MonographBlock(MonographSection("Warnings", drug.warnings.joinToString("\n\n")), AccordionTone.Red)
        }
        if (drug.sideEffects.isNotEmpty()) {
            MonographBlock(MonographSection("Side effects", drug.sideEffects.joinToString("\n\n")), AccordionTone.Red)
        }
        // Structured advice sections take priority, then the flat advice list, and with neither no
        // advice block is drawn.
        if (drug.adviceSections.isNotEmpty()) {
            drug.adviceSections.forEach { MonographBlock(it, AccordionTone.Gold) }
        } else if (drug.doctorAdvice.isNotEmpty()) {
            MonographBlock(MonographSection("Advice", drug.doctorAdvice.joinToString("\n\n")), AccordionTone.Gold)
        }
        // Rendered as "category — description" in one string.
        drug.pregnancySafety?.let { PregnancySafetyInfo(category = "${it.category} — ${it.description}") }
    }
}

@Composable
private fun MonographBlock(section: MonographSection, tone: AccordionTone) {
    val c = rxColors
    // Tone picks the background and title colours. Gold uses a fixed colour literal for its title
    // instead of a theme colour, so it does not follow theme changes.
    val (bg, fg) = when (tone) {
        AccordionTone.Green -> c.greenLt to c.green
        AccordionTone.Red -> c.redLt to c.red
        AccordionTone.Gold -> c.goldLt to Color(0xFF9C7308)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(section.title, color = fg, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(section.body, color = c.ink, fontSize = 14.sp)
    }
}

/** Why the monograph is not shown, with the step that can change it. */
@Composable
private fun MonographNotice(access: MonographAccess, onRetry: () -> Unit, onCompleteProfile: () -> Unit) {
    val c = rxColors
    // Every access value is matched. AVAILABLE yields empty text because `DetailsBody` never sends
    // it here.
    val message = when (access) {
        MonographAccess.LOADING -> "Loading the full monograph…"
        MonographAccess.PROFILE_INCOMPLETE -> "Complete your profile to read the full monograph."
        MonographAccess.OFFLINE -> "You are offline. Connect to load the full monograph."
        MonographAccess.THROTTLED -> "Too many requests. Try again in a moment."
        MonographAccess.NOT_AVAILABLE -> "No monograph is available for this medicine."
        MonographAccess.BLOCKED -> "This account is blocked. The monograph is not available."
        MonographAccess.FAILED -> "The monograph could not be loaded."
        MonographAccess.AVAILABLE -> ""
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.paper)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The spinner appears only while the monograph is loading.
            if (access == MonographAccess.LOADING) CircularProgressIndicator(Modifier.size(18.dp), color = c.green, strokeWidth = 2.dp)
            Text(message, color = c.ink2, fontSize = 14.sp)
        }
        // Retry is offered for OFFLINE, THROTTLED and FAILED, and the profile step for
        // PROFILE_INCOMPLETE. LOADING, NOT_AVAILABLE and BLOCKED show the message with no action.
        when (access) {
            MonographAccess.OFFLINE, MonographAccess.THROTTLED, MonographAccess.FAILED ->
                RxButton(text = "Try again", onClick = onRetry, kind = RxButtonKind.Secondary, size = RxButtonSize.Sm)
            MonographAccess.PROFILE_INCOMPLETE ->
                RxButton(text = "Complete profile", onClick = onCompleteProfile, kind = RxButtonKind.Quiet, size = RxButtonSize.Sm)
            else -> Unit
        }
    }
}
