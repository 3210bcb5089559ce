package com.tn.rxindexapp.presentation.screens.prescriptions

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tn.rxindexapp.domain.model.search.PatientRun
import com.tn.rxindexapp.domain.model.search.PrescriptionSummary
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.navigation.switchToTab
import com.tn.rxindexapp.presentation.screens.preview.PreviewGateDialogs
import com.tn.rxindexapp.presentation.screens.preview.rememberPreviewGate
import com.tn.rxindexapp.presentation.screens.queue.ReplaceDraftDialog
import com.tn.rxindexapp.presentation.screens.queue.newPrescriptionPrompt
import com.tn.rxindexapp.presentation.screens.settings.ConfirmSheet
import com.tn.rxindexapp.presentation.screens.settings.templates.TemplateLabel
import com.tn.rxindexapp.presentation.screens.settings.templates.TemplateScreenHead
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.delay
import org.koin.androidx.compose.koinViewModel

private const val SERIAL_PREFIX_LENGTH = 3

/**
 * Searches prescriptions by name or serial. Selecting a result opens its detail
 * sheet, from which it can be edited or previewed.
 */
@Composable
fun PrescriptionSearchScreen(
    navController: NavController,
    viewModel: PrescriptionSearchViewModel = koinViewModel(),
) {
    val c = rxColors
    val query by viewModel.query.collectAsState()
    val s by viewModel.state.collectAsState()
    val isExpanded = rememberIsExpanded()
    // A single detail surface for both intents: selecting a result shows the summary
    // instead of jumping anywhere.
    var detail by remember { mutableStateOf<PrescriptionSummary?>(null) }
    val pending by viewModel.pending.collectAsState()
    val toastEvent by viewModel.toast.collectAsState()
    var toastMessage by remember { mutableStateOf<String?>(null) }
    // The view-model event is copied into local state and cleared at once. This way it is shown
    // only once, and the local copy controls how long it stays on screen.
    LaunchedEffect(toastEvent) {
        toastEvent?.let {
            toastMessage = it
            viewModel.clearToast()
        }
    }
    // Keyed on the message, so a new message cancels the running timer and restarts the 1.8 s. A
    // message equal to the one already showing leaves the key unchanged and does not extend the
    // timer.
    LaunchedEffect(toastMessage) {
        if (toastMessage != null) {
            delay(1_800)
            toastMessage = null
        }
    }
    // Holds the name of the patient whose draft would be replaced. Null means no dialog is
    // showing.
    var confirmNewRx by remember { mutableStateOf<String?>(null) }
    // Remembered against the controller so the same lambda is reused across recompositions.
    val openBuilder: () -> Unit = remember(navController) { { navController.switchToTab(Screen.Rx.route) } }
    val startNewRx: () -> Unit = remember(viewModel, openBuilder) {
        // Asks before replacing an unsaved draft in the builder.
        {
            // A true result means the builder can be used straight away. Otherwise the draft
            // owner's name is kept so the confirm dialog can show it.
            if (viewModel.startNewPrescription()) openBuilder()
            else confirmNewRx = viewModel.currentDraftPatientName()
        }
    }
    // Collected for as long as this screen is composed. The detail sheet is cleared before the tab
    // switch so it is not still open when the user comes back.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is PrescriptionSearchEffect.OpenInBuilder -> {
                    detail = null
                    navController.switchToTab(Screen.Rx.route)
                }
            }
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(c.bg),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Back pops this screen. The add action starts a new prescription through the same
            // draft check as the empty-results button.
            TemplateScreenHead(
                title = "প্রেসক্রিপশন খুঁজুন",
                subtitle = "Prescriptions",
                onBack = { navController.popBackStack() },
                actions = {
                    IconBtn(
                        icon = Icons.Filled.AddCircle,
                        tint = c.primary,
                        onClick = startNewRx,
                        modifier = Modifier.padding(end = 12.dp),
                    )
                },
            )

            // Capped at 640dp on wide windows.
            Column(
                modifier = Modifier
                    .then(if (isExpanded) Modifier.widthIn(max = 640.dp) else Modifier)
                    .fillMaxWidth()
                    .padding(top = 14.dp, bottom = 12.dp),
            ) {
                RxTextField(
                    value = query,
                    onValueChange = viewModel::setQuery,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    placeholder = "Name or serial",
                    leadingIcon = Icons.Filled.Search,
                    trailing = {
                        if (query.isNotEmpty()) {
                            // The clear button appears only while there is text.
                            IconBtn(
                                icon = Icons.Filled.Close,
                                tint = c.textSecondary,
                                onClick = viewModel::clearQuery,
                            )
                        }
                    },
                )

                Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                    // Drives the pulse from the view model's settling flag.
                    ScanLine(active = s.settling)
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
        // Capped at 640 dp on wide windows and centred by the parent's horizontal alignment.
        Column(
            modifier = Modifier
                .then(if (isExpanded) Modifier.widthIn(max = 640.dp) else Modifier)
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
        ) {
            when {
                // Order matters. With no active search the recent list shows, even if noResults is
                // set. Groups render only for a search that found something.
                !s.searching -> NoQueryState(s) { detail = it }
                s.noResults -> NoResultsState(
                    state = s,
                    onNewRx = startNewRx,
                    onClear = viewModel::clearQuery,
                    onSelect = { detail = it },
                )
                else -> s.groups.forEach { group ->
                    TemplateLabel("${headerLabel(group.kind)} · ${group.size}")
                    group.runs.forEach { run ->
                        ResultCard(run, onSelect = { detail = it })
                        Spacer(Modifier.size(9.dp))
                    }
                    Spacer(Modifier.size(6.dp))
                }
            }
            Spacer(Modifier.size(20.dp))
        }
            }
        }

            // Drawn last inside the Box, so the toast sits above the list, anchored 24 dp from the
            // bottom.
            toastMessage?.let { msg ->
                Box(
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp),
                ) {
                    Text(
                        text = msg,
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .background(c.ink)
                            .padding(horizontal = 18.dp, vertical = 11.dp),
                        color = c.bg,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
    }

    // Previewing a prescription goes through the preview gate.
    val preview = rememberPreviewGate()
    // Dismissing the gate also drops the selected summary, so the detail sheet does not reappear
    // behind it.
    PreviewGateDialogs(
        gate = preview,
        controller = navController,
            onDismiss = { detail = null },
    )

    // Hidden while an open is pending or the gate is showing.
        detail?.takeIf { pending == null && preview.stop == null }?.let { summary ->
            PrescriptionDetailSheet(
                summary = summary,
                onEdit = { viewModel.open(summary, OpenMode.EDIT) },
                onPreview = {
                    preview.check { viewModel.open(summary, OpenMode.PREVIEW) }
                },
                onDismiss = { detail = null },
            )
    }

    // Opening would overwrite the unsaved draft in the builder.
    pending?.let { open ->
            val who = open.summary.patientName.ifBlank { "this one" }
            // The confirm label follows the mode the open was requested in. A blank patient name
            // falls back to "this one".
            ConfirmSheet(
                title = "Replace the prescription you're writing?",
                message = "The builder already has an unsaved prescription in it. Opening " +
                    "$who replaces it, and it cannot be brought back.",
                confirmLabel = if (open.mode == OpenMode.EDIT) "Replace and edit" else "Replace and preview",
                icon = Icons.Filled.Warning,
                onConfirm = viewModel::confirmPending,
                onDismiss = viewModel::dismissPending,
            )
    }

        confirmNewRx?.let { owner ->
            ReplaceDraftDialog(
                title = "Start a new prescription?",
                message = newPrescriptionPrompt(owner),
                confirmLabel = "Start new",
                onConfirm = {
                    if (viewModel.startNewPrescription()) openBuilder()
                    confirmNewRx = null
                },
                onDismiss = { confirmNewRx = null },
            )
    }
}

@Composable
private fun ScanLine(
    active: Boolean,
) {
    val c = rxColors
    // Pulses while the search is settling.
    val transition = rememberInfiniteTransition(label = "txt")
    // Alpha swings from 0.4 to 1 and back, 550 ms each way. When not settling, a fixed 1f is used
    // instead.
    val pulse by transition.animateFloat(
        initialValue = 0.4f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(550),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "txtPulse",
    )
    // Both bars sit on the bottom edge. The 2 dp hair bar is drawn after the 3 dp primary bar, so
    // it lies over the lower 2 dp of it.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
        Box(Modifier.fillMaxWidth().height(3.dp).background(c.primary).alpha(if (active) pulse else 1f))
        Box(Modifier.fillMaxWidth().height(2.dp).background(c.hair))
    }
}

@Composable
private fun NoQueryState(state: PrescriptionSearchState, onSelect: (PrescriptionSummary) -> Unit) {
    val c = rxColors
    PaperCard(modifier = Modifier.fillMaxWidth(), padding = Dp.Unspecified, shape = RoundedCornerShape(16.dp)) {
        Text(
            "Type a Bengali or English name, or the serial number printed on a prescription.",
            color = c.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Normal,
        )
    }
    TemplateLabel("Recent")
    if (state.recent.isEmpty()) {
        Text(
            "Nothing to show yet.",
            color = c.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Normal,
            modifier = Modifier.padding(vertical = 28.dp, horizontal = 8.dp),
        )
    } else {
        state.recent.forEachIndexed { index, run ->
            ResultCard(run, onSelect = onSelect)
            // Adds a spacer only between cards, not after the last one. An empty list never
            // reaches this, because the empty branch handles it.
            if (index < state.recent.lastIndex) Spacer(Modifier.size(9.dp))
        }
    }
}

@Composable
private fun NoResultsState(
    state: PrescriptionSearchState,
    onNewRx: () -> Unit,
    onClear: () -> Unit,
    onSelect: (PrescriptionSummary) -> Unit,
) {
    val c = rxColors
    // A serial prefix wins over a name query. "this filter" is used only when neither is present.
    // The name is trimmed, so "  Rahim " reads as "name Rahim".
    val subject = when {
        state.serialPrefix != null -> "serial prefix ${state.serialPrefix}-"
        state.hasQuery -> "name ${state.query.trim()}"
        else -> "this filter"
    }
    // The serial branch builds its own text, so subject is only used for the name and filter
    // cases.
    val message = if (state.serialPrefix != null) {
        "No prescriptions start with ${state.serialPrefix}-. The digits a patient reads out " +
            "sometimes start in a different century, and a phrasing they disagree on only " +
            "finds on one side -- so the same number can be sitting here under either."
    } else {
        "No prescription matches $subject. Try fewer words, or start new one for them."
    }
    IconInTile(icon = Icons.Filled.Search, tint = c.textSecondary)
    Spacer(Modifier.size(12.dp))
    Text(message, color = c.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Normal)
    Spacer(Modifier.size(18.dp))
    PrimaryButton(text = "Start new prescription", onClick = onNewRx, modifier = Modifier.fillMaxWidth())
    Spacer(Modifier.size(9.dp))
    // Clearing is offered only when there is a query to clear.
    if (state.hasQuery) {
        SecondaryButton(text = "Clear search", onClick = onClear, modifier = Modifier.fillMaxWidth())
    }

    if (state.nearMatches.isNotEmpty()) {
        Divider(modifier = Modifier.padding(vertical = 16.dp))
        Text("Did you mean", color = c.textSecondary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.size(8.dp))
        state.nearMatches.forEachIndexed { index, run ->
            ResultCard(run, onSelect = onSelect)
            // Same spacing rule as the recent list: gaps only between matches.
            if (index < state.nearMatches.lastIndex) Spacer(Modifier.size(9.dp))
        }
    }
}

@Composable
private fun ResultCard(run: PatientRun, onSelect: (PrescriptionSummary) -> Unit) {
    // One card per patient: the latest visit on top, older visits listed under it.
    val c = rxColors
    // Tapping anywhere on the card selects the latest visit. Each older row has its own clickable
    // that selects that visit instead.
    val latest = run.latest
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.surfaceHigh)
            .border(1.5.dp, c.hairSoft, RoundedCornerShape(14.dp))
            .clickable { onSelect(latest) },
    ) {
        // Result cards never mark a visit as today.
        VisitRow(
            summary = latest,
            isToday = false,
            onSelect = { onSelect(latest) },
            extraVisits = run.extraVisits,
        )
        run.olderVisits.forEach { older ->
            Divider()
            // When an older visit has no serial, its row shows only the date.
            val serial = older.serial?.let { spelledOut(it) }
            Text(
                text = buildString {
                    append(older.date)
                    if (serial != null) append(" · serial $serial")
                },
                fontSize = 11.sp, fontWeight = FontWeight.Normal, color = c.textSecondary,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onSelect(older) }
                    .padding(start = 13.dp, top = 8.dp, end = 13.dp, bottom = 9.dp),
            )
        }
    }
}
