/*
 * Drives the drug index from DrugIndexViewModel. Query, form, company, option lists, brand count,
 * voice and sign-in flags and the list state are each collected as Compose state, and every user
 * action is forwarded back to the view model rather than handled here. The body shows one of four
 * states, chosen in order: a loading spinner, the custom-medicine form when a non-blank query
 * found nothing, an empty-recents message, or the medicine list. Toast messages arrive on their
 * own flow and are held locally for a fixed time. The private composables draw the company picker,
 * one medicine row and the missing-medicine form.
 */
package com.tn.rxindexapp.presentation.screens.index

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.screens.builder.priceLabel
import com.tn.rxindexapp.presentation.screens.queue.QueueToast
import com.tn.rxindexapp.ui.components.FormTile
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.components.RxIconButton
import com.tn.rxindexapp.ui.components.RxTag
import com.tn.rxindexapp.ui.components.RxTagTone
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.components.RxToggle
import com.tn.rxindexapp.ui.components.SectionLabel
import com.tn.rxindexapp.ui.components.bodyGutter
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * Drug index: search the catalogue as you type, recent medicines on the landing, dosage-form
 * chips and a company focus, and from each row open details or add it to the prescription draft.
 * A search that finds nothing offers to add the typed name as a custom medicine, filed as a
 * request-to-add while a doctor is signed in.
 */
@Composable
fun DrugIndexScreen(navController: NavController) {
    val viewModel: DrugIndexViewModel = koinViewModel()
    val c = rxColors
    val state by viewModel.state.collectAsState()
    val query by viewModel.query.collectAsState()
    val form by viewModel.form.collectAsState()
    val company by viewModel.company.collectAsState()
    val forms by viewModel.forms.collectAsState()
    val makers by viewModel.makers.collectAsState()
    val brandCount by viewModel.brandCount.collectAsState()
    val listening by viewModel.isVoiceListening.collectAsState()
    val signedIn by viewModel.signedIn.collectAsState()
    // Only the latest toast text is kept, so a new message replaces one that is still on screen.
    var toast by remember { mutableStateOf<String?>(null) }
    // Keyed on viewModel, so the collection starts once and keeps running across recompositions;
    // each emission is copied into toast.
    LaunchedEffect(viewModel) { viewModel.toast.collect { toast = it } }
    // Restarts whenever toast changes: a non-null message is cleared after 1,800 ms, and a newer
    // message cancels the pending clear and starts its own wait. The same text emitted twice in a
    // row leaves the key unchanged, so the timer is not restarted.
    LaunchedEffect(toast) {
        if (toast != null) {
            delay(1_800)
            toast = null
        }
    }
    val gutter = bodyGutter()
    // Remembered per navController and viewModel so every row gets a stable lambda. It records the
    // open in the view model before navigating.
    val onOpen: (Medicine) -> Unit = remember(navController, viewModel) {
        { med ->
            viewModel.onOpened(med)
            // launchSingleTop keeps a repeated tap from pushing a second details screen when one
            // is already on top of the back stack.
            navController.navigate(Screen.DrugDetails.createRoute(med.id)) { launchSingleTop = true }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(c.bg)) {
        Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            // The header block is capped at 920 dp, the same cap as the list, so both line up on
            // wide screens; gutter supplies the side padding.
            Column(
                modifier = Modifier
                    .widthIn(max = 920.dp)
                    .fillMaxWidth()
                    .padding(start = gutter, end = gutter, top = 14.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text("Drug index", color = c.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text("$brandCount brands", color = c.ink2, fontSize = 12.5.sp)
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The clear icon is supplied only while the query is non-empty; otherwise
                    // trailing is null and the field shows no trailing slot.
                    RxTextField(
                        value = query,
                        onValueChange = viewModel::onQueryChange,
                        placeholder = "Search brand or generic",
                        leadingIcon = Icons.Filled.Search,
                        trailing = if (query.isNotEmpty()) {
                            {
                                Icon(
                                    Icons.Filled.Close,
                                    contentDescription = "Clear",
                                    tint = c.ink3,
                                    modifier = Modifier.size(18.dp).clickable(onClick = viewModel::clearQuery)
                                )
                            }
                        } else {
                            null
                        },
                        modifier = Modifier.weight(1f)
                    )
                    // One button toggles voice search: it calls stop while listening and start
                    // otherwise, and its colours and spoken label follow the same flag.
                    RxIconButton(
                        icon = Icons.Filled.Mic,
                        onClick = { if (listening) viewModel.stopVoiceSearch() else viewModel.startVoiceSearch() },
                        background = if (listening) c.greenLt else c.paper,
                        tint = if (listening) c.green else c.ink2,
                        contentDescription = if (listening) "Stop voice search" else "Voice search"
                    )
                }
                // Form chips scroll sideways when they overflow. A chip is selected when its text
                // equals the current form, and tapping it passes that text to onFormChange.
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    forms.forEach { f ->
                        RxChip(text = f, selected = f == form, onClick = { viewModel.onFormChange(f) })
                    }
                }
                // The "Clear filters" link appears when form differs from ALL_FORMS or a company
                // is set; the query alone does not count as a filter.
                CompanyFocus(
                    company = company,
                    makers = makers,
                    onSelect = viewModel::onCompanyChange,
                    onClear = viewModel::clearCompany,
                    onClearFilters = viewModel::clearFilters,
                    filtered = form != DrugIndexViewModel.ALL_FORMS || company.isNotBlank()
                )
            }

            when {
                // Branches are checked in order, so loading wins even when results exist, and a
                // blank query with no results gets the recents message instead of the add form.
                state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = c.green)
                }
                // This lambda is a suspend function launched from MissingMedicine's coroutine
                // scope. The item is first passed through resolveCustomMedicine with the request
                // flag, and the result goes to addItemToRx.
                state.medicines.isEmpty() && query.isNotBlank() -> MissingMedicine(
                    query = query,
                    signedIn = signedIn,
                    onAdd = { item, requestAdd ->
                        viewModel.addItemToRx(viewModel.resolveCustomMedicine(item, requestAdd))
                    }
                )
                state.medicines.isEmpty() -> Text(
                    "No recent medicines. Search the index to begin.",
                    color = c.ink2,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 40.dp)
                )
                else -> LazyColumn(
                    modifier = Modifier.widthIn(max = 920.dp).fillMaxWidth(),
                    contentPadding = PaddingValues(start = gutter, end = gutter, top = 4.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The "Recent medicines" heading with its Clear link appears only while the
                    // query is blank, which is when the list is labelled as recents.
                    if (query.isBlank()) {
                        item(key = "recent") {
                            SectionLabel("Recent medicines") {
                                Text(
                                    "Clear",
                                    color = c.green,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier.clickable(onClick = viewModel::clearRecents)
                                )
                            }
                        }
                    }
                    // Rows are keyed by medicine id, so ids must be unique within the list;
                    // LazyColumn throws on a duplicate key.
                    items(state.medicines, key = { it.id }) { med ->
                        MedicineRow(med = med, onOpen = { onOpen(med) }, onAdd = { viewModel.addToRx(med) })
                    }
                }
            }
        }
        // Drawn last inside the Box, so the toast sits over the list at the bottom centre.
        toast?.let { QueueToast(it, Modifier.align(Alignment.BottomCenter)) }
    }
}

/** Company focus: the current company as a removable tag, or a picker over every company. */
@Composable
private fun CompanyFocus(
    company: String,
    makers: List<String>,
    onSelect: (String) -> Unit,
    onClear: () -> Unit,
    onClearFilters: () -> Unit,
    filtered: Boolean,
) {
    val c = rxColors
    // The menu's open state is local to this composable; choosing a maker reports it and closes
    // the menu in the same tap.
    var open by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box {
            // The chip reads "All companies" when company is blank and shows as selected only when
            // a company is set. A tap always opens the picker, even while a company is chosen.
            RxChip(
                text = company.ifBlank { "All companies" },
                selected = company.isNotBlank(),
                onClick = { open = true },
                accent = true
            )
            // An empty makers list opens a menu with no items in it.
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                makers.forEach { maker ->
                    DropdownMenuItem(text = { Text(maker) }, onClick = { onSelect(maker); open = false })
                }
            }
        }
        // The close icon clears only the company, while the "Clear filters" link beside it resets
        // both filters through onClearFilters.
        if (company.isNotBlank()) {
            Icon(
                Icons.Filled.Close,
                contentDescription = "Clear company",
                tint = c.ink3,
                modifier = Modifier.size(18.dp).clickable(onClick = onClear)
            )
        }
        if (filtered) {
            Text(
                "Clear filters",
                color = c.green,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable(onClick = onClearFilters)
            )
        }
    }
}

@Composable
private fun MedicineRow(med: Medicine, onOpen: () -> Unit, onAdd: () -> Unit) {
    val c = rxColors
    // Tapping anywhere on the card opens details. The Rx button at the end has its own click
    // handler, so tapping it adds the medicine without opening the details screen.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(14.dp))
            .clickable(onClick = onOpen)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        FormTile(form = med.form)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // fill = false lets a long name shrink and ellipsize to leave room for the
                // strength tag, without pushing the tag to the far edge when the name is short.
                Text(
                    med.name,
                    color = c.ink,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false)
                )
                // The strength tag and the generic-name line below are left out when null rather
                // than drawn empty.
                med.strength?.let { RxTag(it, tone = RxTagTone.Green, small = true) }
            }
            med.genericName?.let { Text(it, color = c.ink2, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            // listOfNotNull drops the null parts before joining with " · ", so a medicine with
            // only a form shows just that form, with no stray separators.
            Text(
                listOfNotNull(med.form, med.manufacturer, priceLabel(med.price)).joinToString(" · "),
                color = c.ink3,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        RxButton(text = "Rx", onClick = onAdd, kind = RxButtonKind.Quiet, size = RxButtonSize.Sm, leadingIcon = Icons.Filled.Add)
    }
}

/**
 * Shown when a search finds nothing: adds the typed medicine to the draft as a custom line, and
 * while a doctor is signed in can ask for it to be added to the database.
 */
@Composable
private fun MissingMedicine(
    query: String,
    signedIn: Boolean,
    onAdd: suspend (PrescriptionItem, Boolean) -> Unit,
) {
    val c = rxColors
    // Adds run in a coroutine tied to this composable, so they are cancelled if the form leaves
    // composition.
    val scope = rememberCoroutineScope()
    // These fields survive recomposition and query changes while this branch stays shown, but are
    // reset once the branch leaves composition.
    var generic by remember { mutableStateOf("") }
    var strength by remember { mutableStateOf("") }
    var dosageForm by remember { mutableStateOf("") }
    // The default is true and the toggle is shown only while signed in, so an add made while
    // signed out still passes requestAdd = true to onAdd.
    var requestAdd by remember { mutableStateOf(true) }
    Column(
        modifier = Modifier.widthIn(max = 560.dp).fillMaxWidth().padding(horizontal = bodyGutter(), vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("No medicine found", color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text("Nothing matches “${query.trim()}”. Add it to the prescription as written:", color = c.ink2, fontSize = 14.sp)
        RxTextField(value = generic, onValueChange = { generic = it }, placeholder = "Generic name", modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            RxTextField(value = strength, onValueChange = { strength = it }, placeholder = "Strength", modifier = Modifier.weight(1f))
            RxTextField(value = dosageForm, onValueChange = { dosageForm = it }, placeholder = "Form", modifier = Modifier.weight(1f))
        }
        if (signedIn) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                RxToggle(on = requestAdd, onChange = { requestAdd = it })
                Text("Ask for it to be added to the database", color = c.ink2, fontSize = 13.5.sp)
            }
        }
        Spacer(Modifier.size(4.dp))
        // Every field is trimmed and a blank field becomes null; the name is the trimmed query.
        // For example, "  abc  " with nothing else typed gives name "abc" with null generic name,
        // strength and form. Each tap launches a separate add.
        RxButton(
            text = "Add “${query.trim()}” to Rx",
            onClick = {
                val item = PrescriptionItem.CustomMedicine(
                    name = query.trim(),
                    genericName = generic.trim().ifBlank { null },
                    strength = strength.trim().ifBlank { null },
                    form = dosageForm.trim().ifBlank { null },
                )
                scope.launch { onAdd(item, requestAdd) }
            },
            leadingIcon = Icons.Filled.Add,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
