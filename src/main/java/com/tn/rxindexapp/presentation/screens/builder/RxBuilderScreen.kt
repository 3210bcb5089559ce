/*
 * Builds the prescription-writing screen from the view model's state flows, which are collected at
 * the top. Each edit goes straight back to a view model handler. The one exception is medicine
 * choice: search rows, the "as written" button and draft rows only set the local `target`. That
 * opens `RxDosageEditor`, and only its confirm calls `addMedicine` or `updateMedicine`. Toast text
 * from the view model is held locally and cleared on a timer. Both hand-over buttons go through
 * one preview gate, whose dialogs are drawn at the end of the screen.
 */
package com.tn.rxindexapp.presentation.screens.builder

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tn.rxindexapp.domain.model.AgeUnit
import com.tn.rxindexapp.domain.model.Gender
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.toPrescriptionItem
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.screens.builder.clinical.CLIN_TEXT_IDS
import com.tn.rxindexapp.presentation.screens.builder.clinical.ClinDraft
import com.tn.rxindexapp.presentation.screens.builder.clinical.ClinId
import com.tn.rxindexapp.presentation.screens.builder.clinical.ClinLines
import com.tn.rxindexapp.presentation.screens.builder.clinical.ClinQuick
import com.tn.rxindexapp.presentation.screens.builder.clinical.ClinTemplatesMenu
import com.tn.rxindexapp.presentation.screens.builder.clinical.FollowUpEditor
import com.tn.rxindexapp.presentation.screens.builder.clinical.GroupRow
import com.tn.rxindexapp.presentation.screens.builder.clinical.VitalsStrip
import com.tn.rxindexapp.presentation.screens.builder.clinical.clinSection
import com.tn.rxindexapp.presentation.screens.builder.clinical.linesOf
import com.tn.rxindexapp.presentation.screens.builder.clinical.searchAdvice
import com.tn.rxindexapp.presentation.screens.builder.clinical.templateSection
import com.tn.rxindexapp.presentation.screens.builder.components.DosageTarget
import com.tn.rxindexapp.presentation.screens.builder.components.MedicineSearchRow
import com.tn.rxindexapp.presentation.screens.builder.components.RxDosageEditor
import com.tn.rxindexapp.presentation.screens.preview.PreviewGateDialogs
import com.tn.rxindexapp.presentation.screens.preview.rememberPreviewGate
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * The `rx` tab: patient bar, medicine search and the drafted medicines with their dosage, the
 * clinical sections, safety alerts and the cost estimate, then save and hand-over to the preview.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RxBuilderScreen(
    navController: NavController,
    viewModel: RxBuilderViewModel = koinViewModel(),
) {
    val c = rxColors
    val draft by viewModel.draft.collectAsState()
    val query by viewModel.query.collectAsState()
    val results by viewModel.results.collectAsState()
    val frequent by viewModel.frequent.collectAsState()
    val alerts by viewModel.alerts.collectAsState()
    val cost by viewModel.cost.collectAsState()
    val signedIn by viewModel.signedIn.collectAsState()
    val templates by viewModel.templatesBySection.collectAsState()
    val groups by viewModel.groups.collectAsState()
    val preference by viewModel.companyPreference.collectAsState()
    val popularInv by viewModel.popularInvestigations.collectAsState()
    val isExpanded = rememberIsExpanded()
    val scope = rememberCoroutineScope()
    // Read once from the draft and passed to every section label, template menu and quick-pick
    // below, so they all switch language together.
    val bengali = draft.bengali

    // The dosage editor opens for a newly picked medicine or an existing line.
    var target by remember { mutableStateOf<DosageTarget?>(null) }
    // Holds only the message currently shown. The view model's toast stream writes it and the
    // effect below clears it.
    var toast by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { viewModel.toast.collect { toast = it } }
    // Keyed on the message, so a new message cancels the running delay and starts its own 1.8 s.
    // An identical message arriving while shown leaves the state unchanged, so it neither restarts
    // nor extends the timer.
    LaunchedEffect(toast) { if (toast != null) { delay(1_800); toast = null } }
    LaunchedEffect(Unit) { viewModel.maybeRequestReview() }

    val gate = rememberPreviewGate()
    // `mode` becomes part of the preview route ("whatsapp" or "print" below). Navigation is handed
    // to `gate.check` instead of run directly, and the same gate is passed to `PreviewGateDialogs`
    // at the end.
    val openPreview: (String) -> Unit = { mode ->
        gate.check { navController.navigate(Screen.Preview.createRoute(mode)) }
    }
    // With the boost switched off this set is empty, so no search row is flagged as preferred even
    // when companies are configured.
    val preferredIds = if (preference.boostOn) preference.companies.map { it.id }.toSet() else emptySet()

    Box(Modifier.fillMaxSize().background(c.bg)) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // On expanded layouts the content is capped at 860 dp and centred by the outer column.
            // On compact layouts it takes the full width.
            Column(
                Modifier.then(if (isExpanded) Modifier.widthIn(max = 860.dp) else Modifier)
                    .fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // ── header ──
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("Prescription", color = c.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        Text("${viewModel.rxId} · ${viewModel.date}", color = c.ink3, fontSize = 12.sp)
                    }
                    RxButton(
                        text = "Search", onClick = { navController.navigate(Screen.PrescriptionSearch.route) },
                        kind = RxButtonKind.Secondary, size = RxButtonSize.Sm, leadingIcon = Icons.Filled.Search,
                    )
                }

                // ── patient bar ──
                BuilderCard {
                    RxTextField(draft.patientName, viewModel::onNameChange, Modifier.fillMaxWidth(), "Patient name")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        RxTextField(draft.age, viewModel::onAgeChange, Modifier.width(90.dp), "Age")
                        // One compact chip per age unit. The chip whose unit equals
                        // `draft.ageUnit` is the selected one, so exactly one is highlighted.
                        AgeUnit.entries.forEach { u ->
                            RxChip(u.short(), draft.ageUnit == u, { viewModel.onAgeUnitChange(u) }, compact = true)
                        }
                        RxTextField(draft.weight, viewModel::onWeightChange, Modifier.width(110.dp), "Weight kg")
                    }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                        Gender.entries.forEach { g ->
                            RxChip(g.name.lowercase().replace('_', ' '), draft.gender == g, { viewModel.onGenderChange(g) }, compact = true)
                        }
                    }
                    RxTextField(draft.allergies, viewModel::onAllergiesChange, Modifier.fillMaxWidth(), "Allergies")
                }

                // ── clinical groups (bundles) ──
                GroupRow(bengali, groups, viewModel::applyGroup, viewModel::resetClinical)

                // ── CC, O/E (+ vitals), investigations, diagnosis, advice ──
                CLIN_TEXT_IDS.forEach { id ->
                    val lines = draft.clinical.linesOf(id)
                    BuilderCard {
                        SectionHead(clinSection(id).label(bengali)) {
                            // Sections with no template section, or with no entry in the templates
                            // map, get an empty list rather than null.
                            ClinTemplatesMenu(id, id.templateSection()?.let { templates[it] }.orEmpty(), bengali, viewModel::applyTemplate)
                            // "Clear" is offered only when the section already has lines.
                            if (lines.isNotEmpty()) Text(
                                "Clear", color = c.ink3, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { viewModel.clearClin(id) }.padding(6.dp),
                            )
                        }
                        // Only the O/E card carries the vitals strip. `vitalsFrom` is passed along
                        // with the values.
                        if (id == ClinId.OE) VitalsStrip(draft.clinical.vitals, viewModel::setVital, from = draft.clinical.vitalsFrom)
                        ClinLines(lines, { i, t -> viewModel.setClinLine(id, i, t) }, { i -> viewModel.removeClinLine(id, i) })
                        ClinDraft(
                            placeholder = clinSection(id).placeholder(bengali),
                            onAdd = { viewModel.addClinLine(id, it) },
                            suggestProvider = when (id) {
                                ClinId.INV -> viewModel::searchInvestigations
                                ClinId.ADVICE -> { q: String -> searchAdvice(q) }
                                else -> null
                            },
                        )
                        ClinQuick(
                            id, lines, bengali,
                            onAdd = { viewModel.addClinLine(id, it) },
                            onRemove = { viewModel.removeClinText(id, it) },
                            override = if (id == ClinId.INV) popularInv else emptyList(),
                        )
                    }
                }

                // ── medicines ──
                BuilderCard {
                    SectionHead(clinSection(ClinId.RX).label(bengali)) {
                        ClinTemplatesMenu(ClinId.RX, ClinId.RX.templateSection()?.let { templates[it] }.orEmpty(), bengali, viewModel::applyTemplate)
                    }
                    RxTextField(
                        query, viewModel::onQueryChange, Modifier.fillMaxWidth(), "Search a brand or generic",
                        leadingIcon = Icons.Filled.Search,
                        trailing = if (query.isEmpty()) null else ({
                            Icon(Icons.Filled.Close, "Clear", Modifier.size(18.dp).clickable { viewModel.clearQuery() }, tint = c.ink3)
                        }),
                    )
                    if (preference.companies.isNotEmpty()) RxChip(
                        "Preferred companies first", preference.boostOn, { viewModel.setCompanyBoost(!preference.boostOn) }, compact = true,
                    )
                    // A blank or whitespace-only query shows the frequent list; anything else
                    // shows the search results.
                    val shown = if (query.isBlank()) frequent else results
                    if (query.isBlank() && shown.isNotEmpty()) Text("Most prescribed", color = c.ink3, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                    shown.forEach { med ->
                        val pick = { target = DosageTarget(med.toPrescriptionItem(), isNew = true, price = med.price) }
                        MedicineSearchRow(med, compact = true, onAdd = pick, onOpen = pick, preferred = med.manufacturerId in preferredIds)
                    }
                    // Nothing found: the typed name goes in as a custom line, or is suggested to the database.
                    if (query.isNotBlank() && results.isEmpty()) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        RxButton(
                            text = "Add “${query.trim()}” as written",
                            onClick = { target = DosageTarget(PrescriptionItem.CustomMedicine(name = query.trim()), isNew = true) },
                            kind = RxButtonKind.Secondary, size = RxButtonSize.Sm,
                        )
                        RxButton(
                            text = "Suggest to database", onClick = { viewModel.suggestMedicine(query) },
                            kind = RxButtonKind.Ghost, size = RxButtonSize.Sm,
                        )
                    }
                    // Rows are numbered by their position in the draft. Tapping reopens the editor
                    // on the existing item with `isNew = false`. Removal goes by the item's id,
                    // not its index.
                    draft.medicines.forEachIndexed { i, item -> DraftMedicineRow(i, item, { target = DosageTarget(item, isNew = false) }, { viewModel.removeMedicine(item.id) }) }
                }

                // ── safety alerts ──
                alerts.forEach { a ->
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.terraLt).padding(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Icon(Icons.Filled.Warning, null, Modifier.size(18.dp), tint = c.terra)
                        Column {
                            Text(a.title, color = c.terraDk, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                            Text(a.detail, color = c.ink2, fontSize = 12.5.sp)
                        }
                    }
                }

                // ── cost estimate (empty, so hidden, on an unverified tier) ──
                if (cost.lines.isNotEmpty()) Text(
                    "Estimated cost: ৳${"%.0f".format(cost.total)}" + if (cost.partial) " (some medicines not priced)" else "",
                    color = c.ink2, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                )

                // ── follow-up ──
                BuilderCard {
                    SectionHead(clinSection(ClinId.FU).label(bengali)) {}
                    FollowUpEditor(draft.clinical.followUp, bengali, viewModel::setFollowUpWhen, viewModel::setFollowUpDate, viewModel::setFollowUpNote)
                }

                // ── save and hand-over ──
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Saving needs `hasWork`, while both hand-over buttons need `canHandOver`, so
                    // a draft can be savable before it can be previewed.
                    RxButton("Save draft", viewModel::saveDraft, Modifier.weight(1f), kind = RxButtonKind.Secondary, enabled = draft.hasWork)
                    RxButton("WhatsApp", { openPreview("whatsapp") }, Modifier.weight(1f), kind = RxButtonKind.WhatsApp, enabled = draft.canHandOver)
                    RxButton("Preview", { openPreview("print") }, Modifier.weight(1f), enabled = draft.canHandOver)
                }
                Spacer(Modifier.size(24.dp))
            }
        }
        // Drawn after the scrolling column inside the same Box, so it floats above the content,
        // pinned to the bottom centre.
        toast?.let { msg ->
            Text(
                msg,
                Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp).clip(RoundedCornerShape(999.dp))
                    .background(c.ink).padding(horizontal = 18.dp, vertical = 11.dp),
                color = c.bg, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold,
            )
        }
    }

    // The editor shows whenever `target` is set, as a dialog on expanded layouts. Confirm clears
    // `target` first. Edits call `updateMedicine` directly, while new items run through
    // `resolveCustomMedicine` in a coroutine before `addMedicine`. That call gets `requestAdd`
    // only when the user is signed in.
    target?.let { t ->
        RxDosageEditor(
            target = t,
            asDialog = isExpanded,
            onConfirm = { item ->
                target = null
                if (!t.isNew) viewModel.updateMedicine(item)
                // A custom line may be filed as a request to add it to the database.
                else scope.launch { viewModel.addMedicine(viewModel.resolveCustomMedicine(item, requestAdd = signedIn)) }
            },
            onDismiss = { target = null },
            recent = viewModel.recentDosesFor(t.item),
        )
    }
    // Kept outside the `target` block so the gate's dialogs show whether or not the dosage editor
    // is open.
    PreviewGateDialogs(gate = gate, navController = navController)
}

/**
 * Card wrapper shared by every section. The content lays out in a column with 10 dp between
 * children.
 */
@Composable
private fun BuilderCard(content: @Composable () -> Unit) {
    val c = rxColors
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(14.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) { content() }
}

@Composable
private fun SectionHead(title: String, trailing: @Composable () -> Unit) {
    // The title takes all spare width, which pushes whatever `trailing` draws (template menu,
    // Clear) to the right edge.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), color = rxColors.ink2, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        trailing()
    }
}

/**
 * `index` is zero-based and shown one-based. Both the whole row and the pencil icon call `onEdit`,
 * while the close icon only removes.
 */
@Composable
private fun DraftMedicineRow(index: Int, item: PrescriptionItem, onEdit: () -> Unit, onRemove: () -> Unit) {
    val c = rxColors
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.greenLt).clickable(onClick = onEdit).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("${index + 1}.", color = c.green, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Column(Modifier.weight(1f)) {
            Text(item.displayName(), color = c.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            val line = item.regimenSummary()
            // An empty regimen summary is replaced by a lighter prompt, so a medicine added
            // without a dose stays visible as incomplete.
            Text(line.ifBlank { "Tap to set the dose" }, color = if (line.isBlank()) c.ink3 else c.ink2, fontSize = 12.5.sp)
            // Notes appear only when present and not blank.
            item.notes?.takeIf { it.isNotBlank() }?.let { Text("— $it", color = c.green, fontSize = 12.sp) }
        }
        Icon(Icons.Filled.Edit, "Edit", Modifier.size(16.dp).clickable(onClick = onEdit), tint = c.green)
        Icon(Icons.Filled.Close, "Remove", Modifier.size(18.dp).clickable(onClick = onRemove), tint = c.ink3)
    }
}
