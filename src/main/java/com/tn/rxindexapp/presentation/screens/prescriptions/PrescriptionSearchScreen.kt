/*
 * Compose UI for searching saved prescriptions by patient name or serial and opening one of them
 * for editing or preview. The view model supplies the query, the search state, a pending open, a
 * toast and a stream of effects, and the screen collects all of them. The search state's flags
 * pick which body is drawn: a recent list for an empty query, a no-results panel, or grouped
 * result cards. Tapping a result puts its summary into local `detail` state, which shows the
 * detail sheet. Edit and Preview there call `viewModel.open`, and Preview first goes through the
 * preview gate. While the view model reports a pending open, a replace-draft confirmation takes
 * the sheet's place.
 */
package com.tn.rxindexapp.presentation.screens.prescriptions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.search.PatientRun
import com.tn.rxindexapp.domain.model.search.PrescriptionSummary
import com.tn.rxindexapp.presentation.screens.settings.templates.TemplateLabel
import com.tn.rxindexapp.ui.theme.rxColors
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Divider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.navigation.switchToTab
import com.tn.rxindexapp.presentation.screens.preview.PreviewGateDialogs
import com.tn.rxindexapp.presentation.screens.preview.rememberPreviewGate
import com.tn.rxindexapp.presentation.screens.queue.ReplaceDraftDialog
import com.tn.rxindexapp.presentation.screens.queue.newPrescriptionPrompt
import com.tn.rxindexapp.presentation.screens.settings.ConfirmSheet
import com.tn.rxindexapp.presentation.screens.settings.templates.TemplateScreenHead
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.layout.Row
import com.tn.rxindexapp.domain.model.search.MatchKind
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxButton
import androidx.compose.ui.text.style.TextOverflow
import com.tn.rxindexapp.domain.model.search.MarkField
import com.tn.rxindexapp.ui.components.RxTag
import com.tn.rxindexapp.ui.components.RxTagTone
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import com.tn.rxindexapp.domain.model.search.PrescriptionMatch
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.tn.rxindexapp.domain.model.Gender
import com.tn.rxindexapp.ui.theme.getRxColors
import com.tn.rxindexapp.ui.theme.LocalIndexColors
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant
import androidx.compose.runtime.MutableState
import com.tn.rxindexapp.ui.theme.RxColors
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.animation.core.EaseInOut

/**
 * Shown while the search query is empty: an empty-state hint when there are no
 * recent prescriptions, otherwise a hint line followed by the latest prescriptions.
 */
@Composable
private fun NoQueryState(state: PrescriptionSearchState, onOpen: (PrescriptionSummary) -> Unit) {
    val c = rxColors
    // An empty `recent` list returns early at the end of this branch, so the hint line and the
    // "Latest prescriptions" list below are never drawn without history.
    if (state.recent.isEmpty()) {
        // No history yet: an icon, a title and a short explanation.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 34.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(15.dp))
                    .background(c.paper),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Search,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = c.ink3,
                )
            }
            Spacer(Modifier.size(14.dp))
            Text("No prescriptions yet", color = c.ink, fontSize = 16.5.sp, fontWeight = FontWeight.Bold)
            Text(
                "Ones you write will be searchable here by patient name or the serial printed on the slip.",
                modifier = Modifier
                    .padding(top = 6.dp)
                    .widthIn(max = 320.dp),
                color = c.ink2,
                fontSize = 13.5.sp,
                lineHeight = 20.sp,
            )
        }
        return
    }
    // History loaded: a hint line, then each recent prescription as its own card.
    Text(
        "Search by the serial from the printed slip, or the patient's name.",
        modifier = Modifier.padding(bottom = 14.dp),
        color = c.ink3,
        fontSize = 12.5.sp,
        lineHeight = 18.sp,
    )
    TemplateLabel("Latest prescriptions")
    // Each recent summary becomes a one-visit `PatientRun` keyed by its id. With a single visit,
    // `ResultCard` treats the card as a single-visit row: the whole card is tappable and shows
    // date, diagnosis and serial instead of a visit list.
    state.recent.forEach { rx ->
        ResultCard(
            PatientRun(
                patientKey = rx.id,
                head = rx.asMatch(),
                visits = listOf(rx.asMatch()),
            ),
            onOpen = onOpen,
        )
        // The 9dp gap after every card matches the spacing of the result groups on the main
        // screen.
        Spacer(Modifier.size(9.dp))
    }
}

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
    val detailState = remember { mutableStateOf<PrescriptionSummary?>(null) }
    // The delegated `var` is written by lambdas below, while the underlying `MutableState` is
    // handed as-is to the effect collector so the collector can read or write the same value.
    var detail by detailState
    // A non-null `pending` means an open request is waiting for the user to confirm replacing the
    // builder's draft. It hides the detail sheet and shows the confirm sheet further down.
    val pending by viewModel.pending.collectAsState()
    val toastEvent by viewModel.toast.collectAsState()
    var toastMessage by remember { mutableStateOf<String?>(null) }
    // Keyed on the view model's toast value. Each new value is copied into local `toastMessage`,
    // and `clearToast` is called so the key goes back to null. Without that, a later toast with
    // the same text would not restart this effect.
    LaunchedEffect(toastEvent) {
        toastEvent?.let {
            toastMessage = it
            viewModel.clearToast()
        }
    }
    // Keyed on the local message. Any new message cancels the running delay and starts a fresh
    // 1,800 ms timer, and clearing the message to null ends the effect without waiting.
    LaunchedEffect(toastMessage) {
        if (toastMessage != null) {
            delay(1_800)
            toastMessage = null
        }
    }
    // Holds the draft's patient name while the "Start a new prescription?" dialog is up. Null
    // means the dialog is hidden.
    val confirmNewRxState = remember { mutableStateOf<String?>(null) }
    var confirmNewRx by confirmNewRxState
    // Remembered per `navController`, so the same lambda instance is reused across recompositions
    // and stays stable as a key for `startNewRx`.
    val openBuilder: () -> Unit = remember(navController) { { navController.switchToTab(Screen.Rx.route) } }
    val startNewRx: () -> Unit = remember(viewModel, openBuilder) {
        // Asks before replacing an unsaved draft in the builder.
        {
            // `startNewPrescription` returns true when the builder can be opened straight away. On
            // false, the draft owner's name is stored, which shows the replace dialog instead of
            // navigating.
            if (viewModel.startNewPrescription()) openBuilder()
            else confirmNewRx = viewModel.currentDraftPatientName()
        }
    }
    // Keyed on `Unit`, so the effect flow is collected once for as long as the screen is composed.
    // Every effect goes to `PrescriptionSearchEffectCollector` together with the nav controller
    // and the detail state.
    LaunchedEffect(Unit) {
        viewModel.effect.collect(PrescriptionSearchEffectCollector(navController, detailState))
    }

    // The outer `Box` lets the toast be laid over the bottom of the content instead of taking part
    // in the column layout.
    Box(
        modifier = Modifier.fillMaxSize().background(c.bg),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Back pops the navigation stack, and the header's add action runs the same
            // `startNewRx` path as the "New prescription" button in the no-results panel.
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
                // Every keystroke goes to `setQuery`. The field shows the view model's `query`
                // flow rather than local state, so the view model decides the text that is
                // displayed.
                RxTextField(
                    value = query,
                    onValueChange = viewModel::setQuery,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    placeholder = "Name or serial",
                    leadingIcon = Icons.Filled.Search,
                    trailing = {
                        if (query.isNotEmpty()) {
                            // The clear action exists only while the query is non-empty and calls
                            // `clearQuery` on the view model.
                            IconBtn(
                                icon = Icons.Filled.Close,
                                tint = c.textSecondary,
                                onClick = viewModel::clearQuery,
                            )
                        }
                    },
                )

                Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                    // While `settling` is true an animated bar sweeps under the field. When it is
                    // false `ScanLine` draws nothing, so this strip collapses to its padding.
                    ScanLine(active = s.settling)
                }
            }

            // Only this lower column scrolls, so the header and the search field stay fixed above
            // the results.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
        // Uses the same 640dp cap as the search column, so on wide windows the results line up
        // under the field.
        Column(
            modifier = Modifier
                .then(if (isExpanded) Modifier.widthIn(max = 640.dp) else Modifier)
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
        ) {
            // The order of branches matters. An empty query shows the recent list even when
            // `noResults` is set, and `noResults` is checked before the groups are drawn.
            when {
                // Tapping a recent card only sets `detail`, which opens the detail sheet for that
                // summary.
                !s.searching -> NoQueryState(s) { detail = it }
                // "Browse all" is wired to `clearQuery`, and "New prescription" goes through
                // `startNewRx`, so a draft in the builder is still guarded.
                s.noResults -> NoResultsState(
                    state = s,
                    onNew = startNewRx,
                    onBrowseAll = viewModel::clearQuery,
                    onOpen = { detail = it },
                )
                else -> s.groups.forEach { group ->
                    TemplateLabel("${group.kind.headerLabel()} · ${group.size}")
                    group.runs.forEach { run ->
                        ResultCard(run, onOpen = { detail = it })
                        Spacer(Modifier.size(9.dp))
                    }
                    Spacer(Modifier.size(6.dp))
                }
            }
            Spacer(Modifier.size(20.dp))
        }
            }
        }

            // The toast is composed last inside the `Box`, so it is drawn above the lists,
            // centered 24dp from the bottom.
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
    // Leaving through the gate's dialogs sets `detail` to null, so the detail sheet does not stay
    // behind.
    PreviewGateDialogs(
        gate = preview,
        navController = navController,
            onLeave = { detail = null },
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
            // The detail sheet is not cleared while an open is pending. If the user dismisses this
            // sheet and `detail` is still set, the detail sheet shows again. A blank patient name
            // is shown as "this one", and the confirm label follows the requested mode.
            ConfirmSheet(
                title = "Replace the prescription you're writing?",
                body = "The builder already has an unsaved prescription in it. Opening " +
                    "$who replaces it, and it cannot be brought back.",
                confirmLabel = if (open.mode == OpenMode.EDIT) "Replace and edit" else "Replace and preview",
                confirmIcon = Icons.Filled.Warning,
                onConfirm = viewModel::confirmPending,
                onDismiss = viewModel::dismissPending,
            )
    }

        // `confirmStartNewRx` receives the `MutableState` itself rather than the delegated value,
        // so it can hide this dialog before discarding the draft.
        confirmNewRx?.let { owner ->
            ReplaceDraftDialog(
                title = "Start a new prescription?",
                body = newPrescriptionPrompt(owner),
                confirmLabel = "Start new",
                onReplace = { confirmStartNewRx(viewModel, openBuilder, confirmNewRxState) },
                onDismiss = { confirmNewRx = null },
            )
    }
}

/**
 * Shown when a search ran and found nothing. It quotes the committed query, picks a hint, lists
 * any suggestions, and offers a new prescription plus a way back to browsing everything.
 */
@Composable
private fun NoResultsState(
    state: PrescriptionSearchState,
    onNew: () -> Unit,
    onBrowseAll: () -> Unit,
    onOpen: (PrescriptionSummary) -> Unit,
) {
    val c = rxColors
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier =
                Modifier.size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(c.paper),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Search, null, modifier = Modifier.size(20.dp), tint = c.ink3)
        }
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            // The curly quotes come from escape sequences and wrap `committedQuery`, which is the
            // query the search ran on rather than necessarily the live text in the field.
            Text(
                "Nothing matches \u201C${state.committedQuery}\u201D",
                color = c.ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp,
            )
            // The view model's `misreadSerialHint` flag chooses between the warning about
            // characters serials never contain and the general advice.
            Text(
                if (state.misreadSerialHint) {
                    "Serials never contain 0, O, 1, I, L or U \u2014 one of those is probably a mis-read letter."
                } else {
                    "Try fewer letters, or check the serial on the printed slip."
                },
                modifier = Modifier.padding(top = 5.dp),
                color = c.ink2,
                fontSize = 13.5.sp,
                lineHeight = 20.sp,
            )
        }
    }

    if (state.suggestions.isNotEmpty()) {
        TemplateLabel("Did you mean")
        // Suggestions are wrapped as one-visit runs of kind SERIAL, so each one renders as a
        // single-visit card without the "similar spelling" tag and opens on tap.
        state.suggestions.forEach { suggestion ->
            ResultCard(
                run = PatientRun(suggestion.id, suggestion.asMatch(MatchKind.SERIAL), listOf(suggestion.asMatch(MatchKind.SERIAL))),
                onOpen = onOpen,
            )
            Spacer(Modifier.size(9.dp))
        }
        Spacer(Modifier.size(6.dp))
    }

    Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
        RxButton("New prescription", onNew, kind = RxButtonKind.Primary, size = RxButtonSize.Md)
        // The browse button appears only when `total` is above zero, and its label carries the
        // count, for example "Browse all 12".
        if (state.total > 0) {
            RxButton("Browse all ${state.total}", onBrowseAll, kind = RxButtonKind.Secondary, size = RxButtonSize.Md)
        }
    }
}

/**
 * Draws one card per patient run. When the run has more than one visit, the card has no tap action
 * of its own: it shows a visit count and a tappable `VisitRow` per visit. Otherwise the whole card
 * opens the head summary and shows that visit's details.
 */
@Composable
private fun ResultCard(run: PatientRun, onOpen: (PrescriptionSummary) -> Unit) {
    val c = rxColors
    val head = run.head
    val s = head.summary
    val shape = RoundedCornerShape(14.dp)
    // With one visit, for example a recent or suggested summary wrapped by the callers above,
    // `multi` is false and the single-visit layout below is used.
    val multi = run.visits.size > 1
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(c.card)
            .border(1.dp, c.line, shape)
            // Single-visit rows open on tap. Run-head rows have no action of their
            // own — their visits own the tap targets below.
            .then(if (multi) Modifier else Modifier.clickable { onOpen(s) })
            .padding(horizontal = 12.dp, vertical = 11.dp),
    ) {
        // Patient head: name + age/sex, date/count on the right.
        Row(verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                ) {
                    // The name is highlighted only when the head's mark is on the NAME field. For
                    // FUZZY matches, the gold wash replaces the green background.
                    Text(
                        text = highlighted(
                            s.patientName.ifBlank { "Unnamed patient" },
                            head.takeIf { head.markField == MarkField.NAME },
                            c.green100,
                            c.greenDk,
                            fuzzy = head.kind == MatchKind.FUZZY,
                            goldTint = c.goldLt,
                        ),
                        color = c.ink,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // Omitted entirely when neither age nor a specified gender is known, because
                    // `ageSexLabel` then returns null.
                    s.ageSexLabel()?.let {
                        Text(text = it, color = c.ink2, fontSize = 12.5.sp, maxLines = 1)
                    }
                }
                // Fuzzy heads get a gold "similar spelling" tag under the name, which matches the
                // gold highlight wash used on the name for that kind.
                if (head.kind == MatchKind.FUZZY) {
                    Spacer(Modifier.size(4.dp))
                    RxTag(text = "similar spelling", tone = RxTagTone.Gold, small = true)
                }
            }
            // The right side shows either the visit count for a multi-visit run or the single
            // visit's date, never both.
            if (multi) {
                RxTag(text = "${run.visits.size} visits", tone = RxTagTone.Neutral, small = true)
            } else {
                Text(
                    text = s.dateLabel(),
                    color = c.ink,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        if (multi) {
            // Visit list — each visit is individually tappable.
            Spacer(Modifier.size(6.dp))
            // Each visit row opens its own summary, not the head's, so a tap opens exactly the
            // visit the user chose.
            run.visits.forEach { visit ->
                VisitRow(visit) { onOpen(visit.summary) }
            }
        } else {
            // Child row: diagnosis, then serial + medicine count.
            Spacer(Modifier.size(6.dp))
            // Blank diagnoses are skipped here, whereas `VisitRow` shows a placeholder instead.
            if (!s.diagnosis.isBlank()) {
                Text(
                    text = s.diagnosis,
                    color = c.ink,
                    fontSize = 14.5.sp,
                    lineHeight = 20.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.size(4.dp))
            // When the match is on the serial, the serial is drawn bold in the main ink colour
            // with the matched span highlighted. Otherwise it is plain and muted.
            val childSerialHit = head.markField == MarkField.SERIAL
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // A null serial drops both the serial text and the separating dot, leaving only
                // the medicine count.
                s.serial?.let {
                    Text(
                        text = highlighted(
                            it,
                            head.takeIf { childSerialHit },
                            c.green100,
                            c.greenDk,
                        ),
                        color = if (childSerialHit) c.ink else c.ink3,
                        fontSize = 12.5.sp,
                        fontWeight = if (childSerialHit) FontWeight.Bold else FontWeight.Normal,
                    )
                    Text(text = "·", color = c.ink3, fontSize = 12.5.sp)
                }
                // Only a count of exactly 1 takes the singular, so 0 reads "0 medicines".
                Text(
                    text = if (s.medicineCount == 1) "1 medicine"
                    else "${s.medicineCount} medicines",
                    color = c.ink3,
                    fontSize = 12.5.sp,
                )
            }
        }
    }
}

// One prescription visit row: date, diagnosis (with the highlighted serial when the match
// is on the serial), medicine count and a trailing arrow.
@Composable
private fun VisitRow(match: PrescriptionMatch, onOpen: () -> Unit) {
    // Each visit row is a full-width tap target that calls `onOpen`. The card passes a lambda that
    // opens this visit's summary.
    val c = rxColors
    val s = match.summary
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The fixed 84dp date width keeps the diagnosis column aligned across all visit rows of a
        // card.
        Text(
            text = s.dateLabel(),
            color = c.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.width(84.dp),
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = s.diagnosis.ifBlank { "No diagnosis recorded" },
                color = c.ink, fontSize = 14.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // The serial line appears only when this visit matched on its serial and actually has
            // one, with the matched span highlighted.
            if (match.markField == MarkField.SERIAL && s.serial != null) {
                Text(text = highlighted(s.serial, match, c.green100, c.greenDk), color = c.ink3, fontSize = 12.sp)
            }
        }
        // Unlike the single-visit card, this short label has no singular or plural form.
        Text(text = "${s.medicineCount} med", color = c.ink3, fontSize = 12.sp)
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null,
            tint = c.ink3, modifier = Modifier.size(16.dp),
        )
    }
}

/**
 * Bottom sheet with the prescription's details, a copy-serial action and the
 * Preview/Edit actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PrescriptionDetailSheet(
    summary: PrescriptionSummary,
    onEdit: () -> Unit,
    onPreview: () -> Unit,
    onDismiss: () -> Unit,
) {
    // `copied` is remembered per serial, so it resets to false whenever the sheet shows a
    // prescription with a different serial.
    val c = getRxColors()
    val clipboard = LocalClipboardManager.current
    val copied = remember(summary.serial) { mutableStateOf(false) }
    // `skipPartiallyExpanded` makes the sheet open fully instead of stopping at a half-height
    // state first.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.bg,
    ) {
        // The serial is passed separately from the summary, and the content uses only that
        // argument to decide on the copy action and its text.
        PrescriptionDetailContent(summary, c, summary.serial, clipboard, copied, onPreview, onEdit)
    }
}


// --- small helpers -----------------------------------------------------------

private fun MatchKind.headerLabel(): String = when (this) {
    // The `when` has no else branch, so it has to name every `MatchKind`. These are the group
    // header texts, for example "Serial number · 3".
    MatchKind.SERIAL -> "Serial number"
    MatchKind.NAME -> "Patient name"
    MatchKind.FUZZY -> "Similar spelling"
}

/**
 * Wraps a plain summary as a match of the given kind, NAME by default, with fixed remaining
 * arguments. This lets recent entries and suggestions go through the same card code as real search
 * hits.
 */
private fun PrescriptionSummary.asMatch(kind: MatchKind = MatchKind.NAME): PrescriptionMatch =
    PrescriptionMatch(this, 0, kind, MarkField.NAME, -1, 0)

/**
 * Builds "age unit · sex" from whichever parts exist. With no age and NOT_SPECIFIED, the list is
 * empty and joins to an empty string, which `ifBlank` turns into null so callers draw nothing.
 * With only a gender, the result is just "Male", "Female" or "Other".
 */
private fun PrescriptionSummary.ageSexLabel(): String? {
    val sex = when (gender) {
        Gender.MALE -> "Male"
        Gender.FEMALE -> "Female"
        Gender.OTHER -> "Other"
        Gender.NOT_SPECIFIED -> null
    }
    val age = age?.let { "$it ${ageUnit.short()}" }
    return listOfNotNull(age, sex).joinToString(" · ").ifBlank { null }
}

private fun PrescriptionSummary.dateLabel(): String {
    // A `createdAt` of zero or below is treated as having no timestamp and shown as a dash.
    if (createdAt <= 0L) return "—"
    // The epoch milliseconds are turned into a calendar date in the device's current time zone, so
    // the shown day can differ between devices in different zones.
    val d = Instant.fromEpochMilliseconds(createdAt)
        .toLocalDateTime(TimeZone.currentSystemDefault()).date
    val months = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    // The day is padded to two digits and the month is looked up by zero-based ordinal, so day 5
    // of the third month gives "05 Mar" followed by the year.
    return "${d.day.toString().padStart(2, '0')} ${months[d.month.ordinal]} ${d.year}"
}

/**
 * Returns [text] with the match's span (shifted by [offset]) in bold,
 * [onHighlight] on a [highlight] background. When [gold] is set and [goldBg]
 * is specified, [goldBg] is used as the background instead.
 */
private fun highlighted(
    text: String,
    match: PrescriptionMatch?,
    highlight: Color,
    onHighlight: Color,
    fuzzy: Boolean = false,
    goldTint: Color = Color.Unspecified,
    offset: Int = 0,
): AnnotatedString {
    // No match, a negative start, or a non-positive length each return the text unstyled.
    if (match == null || match.markStart < 0 || match.markLength <= 0) return AnnotatedString(text)
    // The start is clamped into the text and the end into [start, length]. For a 6-character text
    // with start 4 and length 5, the end 9 clamps to 6, so only the last two characters are
    // styled. With start 10, start and end both clamp to 6 and the text is returned plain.
    val start = (match.markStart + offset).coerceIn(0, text.length)
    val end = (start + match.markLength).coerceIn(start, text.length)
    if (start == end) return AnnotatedString(text)
    // Slice the original text so its casing is kept.
    val wash = if (fuzzy && goldTint != Color.Unspecified) goldTint else highlight
    return buildAnnotatedString {
        // The text is split into before, marked and after parts. The marked slice is wrapped in
        // the bold, coloured span, and the other two parts are appended unchanged.
        append(text.substring(0, start))
        withStyle(
            SpanStyle(
                background = wash,
                color = onHighlight,
                fontWeight = FontWeight.Bold,
            ),
        ) { append(text.substring(start, end)) }
        append(text.substring(end))
    }
}

// Round clear button shown in the search field while the query is non-empty.
@Composable
private fun ClearQueryButton(query: String, onClear: () -> Unit, c: RxColors) {
    if (query.isNotEmpty()) {
        Box(
            Modifier.size(26.dp).clip(RoundedCornerShape(999.dp)).background(c.paper)
                .clickable { onClear() },
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Filled.Close, contentDescription = "Clear", tint = c.ink2, modifier = Modifier.size(14.dp)) }
    }
}

// ─── Confirm starting a fresh prescription over an unsaved draft ─────────

private fun confirmStartNewRx(
    viewModel: PrescriptionSearchViewModel,
    openBuilder: () -> Unit,
    confirmNewRx: MutableState<String?>,
) {
    // The dialog state is cleared first, then the draft is discarded. The builder tab is opened
    // only after `discardDraft` has been called.
    confirmNewRx.value = null
    viewModel.discardDraft()
    openBuilder()
}

@Composable
private fun NewRxButton(onClick: () -> Unit) {
    RxButton(text = "New", onClick = onClick, kind = RxButtonKind.Quiet, size = RxButtonSize.Sm)
}

// Opens the detail sheet for the chosen prescription.
private fun openDetail(detail: MutableState<PrescriptionSummary?>, summary: PrescriptionSummary) {
    detail.value = summary
}

// Body of the prescription detail sheet: patient and visit details, the serial with its
// copy action, the diagnosis, the medicine count and the preview and edit buttons.
@Composable
private fun ColumnScope.PrescriptionDetailContent(
    summary: PrescriptionSummary,
    c: RxColors,
    serial: String?,
    clipboard: ClipboardManager,
    serialCopied: MutableState<Boolean>,
    onPreview: () -> Unit,
    onEdit: () -> Unit,
) {
    // The content is a single padded column inside the sheet's `ColumnScope`, with 28dp of bottom
    // padding so the buttons and note clear the sheet's lower edge.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp)
            .padding(bottom = 28.dp),
    ) {
        Text(
            text = summary.patientName.ifBlank { "Unnamed patient" },
            color = c.ink,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        summary.ageSexLabel()?.let { line ->
            Text(text = line, color = c.ink2, fontSize = 12.5.sp, modifier = Modifier.padding(top = 2.dp))
        }

        Spacer(Modifier.size(14.dp))

        // Date and serial side by side.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(c.paper)
                .padding(13.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(Modifier.weight(1f)) {
                Text("VISIT", color = c.ink3, fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
                Text(
                    summary.dateLabel(),
                    color = c.ink,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
            Box(Modifier.width(1.dp).height(38.dp).background(c.line))
            // The serial half becomes a tap target only when a serial exists. A tap copies the
            // serial to the clipboard and sets the copied flag, which switches the label, icon and
            // colour to their confirmed state.
            Column(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .then(
                        if (serial == null) {
                            Modifier
                        } else {
                            Modifier.clickable {
                                clipboard.setText(AnnotatedString(serial))
                                serialCopied.value = true
                            }
                        },
                    ),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    Text(
                        if (serialCopied.value) "SERIAL COPIED" else "SERIAL",
                        color = if (serialCopied.value) c.green else c.ink3,
                        fontSize = 10.5.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    if (serial != null) {
                        // Both the icon and its content description change with the copied flag,
                        // and the tint matches the label above it.
                        Icon(
                            if (serialCopied.value) Icons.Filled.Check else Icons.Filled.ContentCopy,
                            if (serialCopied.value) {
                                "\u0995\u09aa\u09bf \u09b9\u09af\u09bc\u09c7\u099b\u09c7"
                            } else {
                                "\u09b8\u09bf\u09b0\u09bf\u09af\u09bc\u09be\u09b2 \u0995\u09aa\u09bf \u0995\u09b0\u09c1\u09a8"
                            },
                            Modifier.size(12.dp),
                            tint = if (serialCopied.value) c.green else c.ink3,
                        )
                    }
                }
                // Without a serial the value reads "Not yet assigned" in the muted colour, and
                // nothing can be copied.
                Text(
                    serial ?: "Not yet assigned",
                    color = if (serial == null) c.ink3 else c.ink,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }

        // The whole diagnosis section, including its spacer and label, is left out when the
        // diagnosis is blank.
        summary.diagnosis.takeIf(String::isNotBlank)?.let { dx ->
            Spacer(Modifier.size(16.dp))
            TemplateLabel("Diagnosis")
            Text(dx, color = c.ink, fontSize = 15.sp, lineHeight = 22.sp)
        }

        Spacer(Modifier.size(16.dp))
        TemplateLabel("Medicines")
        // Uses the same singular rule as the result card: only a count of exactly 1 reads "1
        // medicine".
        Text(
            if (summary.medicineCount == 1) {
                "1 medicine"
            } else {
                "${summary.medicineCount} medicines"
            },
            color = c.ink2,
            fontSize = 14.sp,
        )

        Spacer(Modifier.size(20.dp))
        // Preview and Edit share the width equally.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            RxButton(
                "Preview",
                onClick = onPreview,
                modifier = Modifier.weight(1f),
                kind = RxButtonKind.Secondary,
                leadingIcon = Icons.Filled.Visibility,
            )
            RxButton(
                "Edit",
                onClick = onEdit,
                modifier = Modifier.weight(1f),
                leadingIcon = Icons.Filled.Edit,
            )
        }
        // The note under the buttons tells the user that Edit opens a copy in the builder and
        // leaves the saved visit unchanged.
        Text(
            "Edit opens a copy in the builder. This visit stays as it is.",
            color = c.ink3,
            fontSize = 11.5.sp,
            lineHeight = 16.sp,
            modifier = Modifier.padding(top = 9.dp),
        )
    }
}

// ─── Scan Line ────────────────────────────────────────────────────────────────

@Composable
private fun ScanLine(active: Boolean) {
    // Colours are read from `LocalIndexColors` directly rather than through `rxColors`, so the bar
    // takes its green from whatever that local provides.
    val colors: RxColors = LocalIndexColors.current

    // When inactive, no transition is created and nothing is drawn, so the 2dp track takes no
    // space.
    if (active) {
        val transition = rememberInfiniteTransition(label = "scan_sweep")
        // Progress runs from 0 to 1 over 900 ms with ease-in-out and then reverses, so the bar
        // sweeps left to right and back for as long as `active` stays true.
        val progress by transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(900, easing = EaseInOut),
                repeatMode = RepeatMode.Reverse
            ),
            label = "scan_progress"
        )
        // `BoxWithConstraints` provides the measured track width, which is needed to work out the
        // bar's size and its travel distance.
        BoxWithConstraints(Modifier.fillMaxWidth().height(2.dp)) {
            val trackWidth = maxWidth
            // The bar covers 38% of the track and slides across the remaining space.
            val lineWidth = trackWidth * 0.38f
            // The start padding is the free space times progress. On a 300dp track the bar is
            // 114dp wide and its padding runs from 0 to 186dp, so at progress 1 its right edge
            // meets the track's end.
            Box(
                Modifier
                    .padding(start = (trackWidth - lineWidth) * progress)
                    .width(lineWidth)
                    .height(2.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.green)
            )
        }
    }
}
