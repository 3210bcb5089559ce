package com.tn.rxindexapp.presentation.screens.queue

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.navigation.switchToTab
import com.tn.rxindexapp.presentation.screens.builder.StartVisitOutcome
import com.tn.rxindexapp.ui.components.AssistantNotice
import com.tn.rxindexapp.ui.components.RxBackButton
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.components.RxIconButton
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/**
 * The day's serial for the active chamber: date and status filters, search, add and edit a
 * patient, the status actions of each row, and "start visit", which seeds the prescription.
 */
@Composable
fun PatientQueueScreen(
    navController: NavController,
    viewModel: PatientQueueViewModel = koinViewModel(),
) {
    val c = rxColors
    val queue by viewModel.queue.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val refreshing by viewModel.refreshing.collectAsState()
    val syncedAt by viewModel.syncedAt.collectAsState()
    val date by viewModel.selectedDate.collectAsState()
    val loadFailed by viewModel.loadFailed.collectAsState()
    val showNotice by viewModel.showAssistantNotice.collectAsState()
    val profile by viewModel.profile.collectAsState()
    val asDialog = rememberIsExpanded()

    var filter by remember { mutableStateOf(QueueFilter.All) }
    var query by remember { mutableStateOf("") }
    var editor by remember { mutableStateOf<QueuePatient?>(null) }
    var adding by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var actionsFor by remember { mutableStateOf<QueuePatient?>(null) }
    var confirmStart by remember { mutableStateOf<QueuePatient?>(null) }
    val toastMsg = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(viewModel) { viewModel.toast.collect { toastMsg.value = it } }
    LaunchedEffect(toastMsg.value) {
        if (toastMsg.value != null) {
            delay(2_500)
            toastMsg.value = null
        }
    }

    val startVisit: (QueuePatient) -> Unit = { patient ->
        when (viewModel.startPrescription(patient)) {
            StartVisitOutcome.NeedsConfirmation -> confirmStart = patient
            StartVisitOutcome.Seeded, StartVisitOutcome.AlreadyOpen -> navController.switchToTab(Screen.Rx.route)
        }
    }

    Box(Modifier.fillMaxSize().background(c.bg)) {
        Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                RxBackButton(onBack = { navController.popBackStack() })
                Column(Modifier.weight(1f)) {
                    Text("Patient queue", color = c.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text(
                        "${viewModel.session.session} · ${queueDateLabel(date)}",
                        color = c.ink3,
                        fontSize = 12.5.sp,
                    )
                }
                SyncedStamp(syncedAt)
                RxIconButton(Icons.Filled.Refresh, onClick = viewModel::forceRefresh)
                RxButton("Add patient", onClick = { adding = true }, size = RxButtonSize.Sm, leadingIcon = Icons.Filled.Add)
            }

            if (profile.chambers.size > 1) {
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    profile.chambers.forEach { chamber ->
                        RxChip(
                            text = chamber.name.ifBlank { "Chamber" },
                            selected = chamber.id == profile.activeChamber.id,
                            onClick = { viewModel.selectChamber(chamber.id) },
                            compact = true,
                        )
                    }
                }
            }

            QueueDateFilter(date = date, onSelect = { viewModel.selectDate(it ?: todayIso()) })

            RxTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                placeholder = "Search name, phone or serial",
                leadingIcon = Icons.Filled.Search,
            )

            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                QueueFilter.entries.forEach { f ->
                    RxChip(
                        text = "${f.label} ${queue.countFor(f, query)}",
                        selected = f == filter,
                        onClick = { filter = f },
                        compact = true,
                    )
                }
            }

            if (showNotice) {
                AssistantNotice(onDismiss = viewModel::dismissAssistantNotice, modifier = Modifier.padding(bottom = 8.dp))
            }
            if (loadFailed) OfflineLine("Offline: couldn’t load the serial. Showing what was saved.")

            val rows = queue.applyFilter(filter, query)
            when {
                (loading || refreshing) && queue.isEmpty() ->
                    Text("Loading the serial…", color = c.ink3, modifier = Modifier.padding(24.dp))
                rows.isEmpty() ->
                    Text(
                        if (queue.isEmpty()) "No patients in the serial yet." else "No patient matches.",
                        color = c.ink3,
                        modifier = Modifier.padding(24.dp),
                    )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    items(rows, key = { it.id }) { patient ->
                        QueueRow(
                            patient = patient,
                            onOpen = { navController.navigate(Screen.PatientVitals.createRoute(patient.id)) },
                            onMore = { actionsFor = patient },
                            onAction = { viewModel.changeStatus(patient, it) },
                            onStart = { startVisit(patient) },
                        )
                    }
                }
            }
        }

        toastMsg.value?.let { QueueToast(it, Modifier.align(Alignment.BottomCenter)) }
    }

    if (adding || editor != null) {
        val editing = editor
        QueueEntrySheet(
            initial = editing?.toDraft() ?: QueueEntryDraft(),
            editing = editing != null,
            saving = saving,
            asDialog = asDialog,
            onSave = { draft ->
                saving = true
                val done: (Boolean) -> Unit = { ok ->
                    saving = false
                    if (ok) { adding = false; editor = null }
                }
                if (editing != null) viewModel.editPatient(editing.id, draft, done) else viewModel.addPatient(draft, done)
            },
            onDismiss = { adding = false; editor = null },
        )
    }

    actionsFor?.let { patient ->
        QueueRowActionsSheet(
            patient = patient,
            onEdit = { editor = patient },
            onRemove = { viewModel.cancelPatient(patient) },
            onDismiss = { actionsFor = null },
        )
    }

    confirmStart?.let { patient ->
        ReplaceDraftDialog(
            title = "Replace the current prescription?",
            body = startVisitPrompt(patient.name, viewModel.currentDraftPatientName().orEmpty()),
            confirmLabel = "Start new",
            onReplace = {
                viewModel.replaceDraftWith(patient)
                confirmStart = null
                navController.switchToTab(Screen.Rx.route)
            },
            onDismiss = { confirmStart = null },
        )
    }
}

@Composable
private fun QueueRow(
    patient: QueuePatient,
    onOpen: () -> Unit,
    onMore: () -> Unit,
    onAction: (QueueAction) -> Unit,
    onStart: () -> Unit,
) {
    val c = rxColors
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.card)
            .border(1.dp, if (patient.urgent) c.red else c.line, RoundedCornerShape(14.dp))
            .clickable(onClick = onOpen)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                if (patient.token > 0) "#${patient.token}" else "–",
                color = c.green, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            )
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(patient.name, color = c.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    if (patient.urgent) Text("Urgent", color = c.red, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
                Text(
                    listOf(patient.identityLine(includeVisitState = true), patient.waitText, patient.checkInNote)
                        .filter { it.isNotBlank() }.joinToString(" · "),
                    color = c.ink3, fontSize = 12.5.sp,
                )
            }
            StatusPill(patient.status, skipped = patient.skipped)
            RxIconButton(Icons.Filled.MoreVert, onClick = onMore)
        }
        if (patient.hasAssessableVitals) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                patient.flaggedVitals().forEach { a ->
                    Text(
                        a.shortLabel,
                        color = vitalTone(a.level).fg,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .background(vitalTone(a.level).bg)
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                    )
                }
            }
        }
        if (patient.complaints.isNotEmpty()) {
            Text(patient.complaints.joinToString(", "), color = c.ink2, fontSize = 13.sp)
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            QueueStatusActions(patient.status, onAction = onAction, modifier = Modifier.weight(1f), compact = true)
            RxButton("Start visit", onClick = onStart, kind = RxButtonKind.Primary, size = RxButtonSize.Sm)
        }
    }
}

@Composable
private fun OfflineLine(text: String) {
    val c = rxColors
    Text(
        text,
        color = c.ink2,
        fontSize = 13.sp,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(c.goldLt)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    )
}
