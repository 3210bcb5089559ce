/*
 * Renders the settings screen where the user builds, orders and saves a list of preferred
 * companies, with every value coming from state flows on PreferredCompaniesViewModel. The root
 * composable collects those flows and chooses what to show: a retired-company banner, then either
 * first-run suggestions (empty list) or the boost card, then either catalogue results (non-blank
 * query) or the reorderable order section. Children get view-model method references as callbacks,
 * so every change goes back through the view model and returns as new flow values. Two keyed
 * effects clear the short-lived flash and toast after fixed delays. The header status line and the
 * save bar both build their text from the same preference, SaveMode and sign-in state, with
 * wording chosen by platform.
 */
package com.tn.rxindexapp.presentation.screens.settings.companies

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.screens.settings.templates.TemplateScreenHead
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.ui.text.font.FontFamily
import com.tn.rxindexapp.domain.model.CompanyPreference
import com.tn.rxindexapp.domain.model.PreferredCompany
import androidx.compose.foundation.border
import com.tn.rxindexapp.ui.components.RxToggle
import androidx.compose.runtime.remember
import com.tn.rxindexapp.ui.components.RxDivider
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Remove
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.ui.graphics.vector.ImageVector
import com.tn.rxindexapp.ui.components.isAndroidPlatform
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.State
import com.tn.rxindexapp.ui.components.RxTag
import com.tn.rxindexapp.ui.components.RxTagTone
import com.tn.rxindexapp.ui.theme.RxColors
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.filled.Add
import androidx.compose.ui.text.style.TextDecoration
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.LocalRxColors

// The preferred companies screen: the header, the scrolling body with the retired banner,
// suggestions or boost card, the search field, the results or order section, the save bar
// and the undo toast.
@Composable
fun PreferredCompaniesScreen(
    navController: NavController,
    viewModel: PreferredCompaniesViewModel = koinViewModel()
) {
    // Each collectAsState subscribes to one view-model flow, and any emission recomposes the
    // screen with the new value read through the delegate.
    val pref by viewModel.preference.collectAsState()
    val query by viewModel.query.collectAsState()
    val results by viewModel.results.collectAsState()
    val matchCount by viewModel.matchCount.collectAsState()
    val suggestions by viewModel.suggestions.collectAsState()
    val catalogueCount by viewModel.catalogueCount.collectAsState()
    val mode by viewModel.mode.collectAsState()
    val retired by viewModel.retired.collectAsState()
    val flash by viewModel.flash.collectAsState()
    val toast by viewModel.toast.collectAsState()
    val signedIn by viewModel.signedIn.collectAsState()

    val c = rxColors
    // The wide flag drives the layout in several places: the body width cap, padding, the search
    // placeholder, the drag hint wording and the first-run card spacing.
    val wide = rememberIsExpanded()
    // isNotBlank means a query of only spaces does not count as searching, so the order section
    // stays visible instead of results.
    val searching = query.isNotBlank()
    // When the list is empty the first-run card and suggestions appear instead of the boost card,
    // and no order section is drawn.
    val empty = pref.companies.isEmpty()

    // Clear the flash highlight shortly after it appears.
    LaunchedEffect(flash) {
        // The effect is keyed on flash, so a new flash value cancels any pending delay and starts
        // a fresh 900 ms timer; a null value starts nothing.
        if (flash != null) {
            delay(900)
            viewModel.consumeFlash()
        }
    }
    // Auto-dismiss the undo pill after a few seconds.
    LaunchedEffect(toast) {
        // Keyed the same way, a second toast arriving within 4 s restarts the timer, so the newer
        // toast gets its full 4 seconds.
        if (toast != null) {
            delay(4_000)
            viewModel.consumeToast()
        }
    }

    // The outer Box lets the toast pill draw on top of the column, pinned to the bottom centre,
    // without taking layout space.
    Box(Modifier.fillMaxSize().background(c.bg)) {
        Column(Modifier.fillMaxSize()) {
            // The header subtitle comes from statusLine, which checks offline mode, unsaved
            // changes, sign-in and the last save time in that order.
            TemplateScreenHead(
                bengali = "প্রেসক্রাইবিং",
                title = "Preferred companies",
                onBack = { navController.popBackStack() },
                modeLabel = statusLine(pref, mode, signedIn)
            )

            // weight(1f) gives the scrolling body only the height left over after the header and
            // save bar, so the save bar stays fixed below the scroll area.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // On wide layouts the content is capped at 640 dp and centred by the parent's
                // CenterHorizontally; on narrow layouts it fills the width.
                Column(
                    modifier = (if (wide) Modifier.widthIn(max = 640.dp) else Modifier)
                        .fillMaxWidth()
                        .padding(horizontal = if (wide) 24.dp else 16.dp)
                        .padding(top = 14.dp, bottom = if (wide) 28.dp else 20.dp)
                ) {
                    // Banner for kept companies that were retired.
                    if (retired.isNotEmpty()) {
                        // Both callbacks are bound view-model methods: one removes the retired
                        // companies and saves, the other only hides the banner.
                        RetiredBanner(retired, viewModel::dropRetiredAndSave, viewModel::dismissRetired)
                        Spacer(Modifier.size(12.dp))
                    }

                    // First-run suggestions or the boost toggle.
                    if (empty) {
                        FirstRunCard(wide)
                        Spacer(Modifier.size(14.dp))
                        // SuggestionChips draws nothing for an empty suggestion list, but the
                        // spacers around it are still laid out.
                        SuggestionChips(suggestions, viewModel::add)
                        Spacer(Modifier.size(16.dp))
                    } else {
                        // Toggling in the card calls setBoostOn with the new value; the card
                        // reflects it once the preference flow emits.
                        BoostCard(pref, viewModel::setBoostOn)
                        Spacer(Modifier.size(14.dp))
                    }

                    // Company search.
                    RxTextField(
                        value = query,
                        onValueChange = viewModel::onQueryChange,
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = if (wide && catalogueCount > 0)
                            "Search all $catalogueCount companies on this device" else "Search companies",
                        leadingIcon = Icons.Filled.Search,
                        trailing = { SearchTrailing(searching, viewModel, c, viewModel.preference.collectAsState()) },
                        fontSize = 16.sp
                    )
                    Spacer(Modifier.size(16.dp))

                    // Search results replace the order section while a query is present; with no
                    // query and an empty list, nothing is drawn below the search field.
                    if (searching) {
                        CatalogueResults(results, matchCount, catalogueCount, query, pref, viewModel::add, viewModel::remove)
                    } else if (!empty) {
                        OrderSection(pref, wide, flash, viewModel::move, viewModel::remove)
                    }

                    Spacer(Modifier.size(22.dp))
                }
            }

            // Placed outside the scrolling column so it stays visible; SaveBarFor draws nothing
            // when there are no unsaved changes and the mode is not offline.
            SaveBarFor(
                pref = pref,
                mode = mode,
                signedIn = signedIn,
                wide = wide,
                onSave = viewModel::save,
                onDiscard = viewModel::discard,
                onSignIn = { navController.navigate(Screen.DoctorSignIn.createRoute(Screen.SettingsPreferredCompanies.route)) }
            )
        }

        // The toast pill's end padding drops from 18 dp to 8 dp when Undo shows, because the Undo
        // text has its own 12 dp horizontal padding.
        toast?.let { t ->
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 24.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(c.ink)
                    .padding(start = 18.dp, end = if (t.canUndo) 8.dp else 18.dp, top = 9.dp, bottom = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(t.message, color = c.bg, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
                // Undo appears only for toasts that allow it, and tapping it calls undoRemove on
                // the view model.
                if (t.canUndo) {
                    Text(
                        "Undo",
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .clickable(onClick = viewModel::undoRemove)
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        color = c.bg, fontSize = 13.5.sp, fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}


// Order section of the preferred companies screen: the label, the reorderable list with
// its hint line, the note about where changes are saved, and a warning when the list is full.
@Composable
private fun OrderSection(
    pref: CompanyPreference,
    wide: Boolean,
    flashId: String?,
    onMove: (from: Int, to: Int) -> Unit,
    onRemove: (PreferredCompany) -> Unit,
) {
    val c = rxColors
    // The count is the current list size. The "SAVED" chip shows only while the list has no
    // unsaved changes.
    CompanyLabel("Your order · ${pref.companies.size}") {
        if (!pref.dirty) Text(
            "SAVED", modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(c.rule)
                .padding(horizontal = 6.dp, vertical = 1.dp),
            color = c.ink3, fontSize = 9.5.sp, fontFamily = FontFamily.Monospace
        )
    }
    // flashId is the same value the screen clears after 900 ms, and boostOn is passed through with
    // the list and callbacks.
    CompanyOrderList(pref.companies, pref.boostOn, wide, flashId, onMove, onRemove)
    Row(
        Modifier.padding(start = 4.dp, top = 9.dp, end = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top
    ) {
        Icon(
            Icons.Filled.Info, null, Modifier
                .padding(top = 1.dp)
                .size(14.dp), tint = c.line2
        )
        // The wide hint also mentions keyboard reordering with Alt and the arrow keys; the narrow
        // hint mentions only the hold-and-drag gesture.
        Text(
            if (wide) "Drag the grip to reorder, or focus it and press Alt + ↑ ↓." else "Hold the grip to drag a company up or down.",
            color = c.ink3, fontSize = 12.sp, lineHeight = 17.sp
        )
    }
    // Device names come from the platform helpers; on Android this reads "this phone" and "rxIndex
    // on Windows", elsewhere "this PC" and "rxIndex on your phone".
    Text(
        "Changes work on ${getThisDevice()} straight away. Save sends the list to your rxIndex " +
                "account, so it survives a reinstall and reaches ${getOtherDevice()}.",
        modifier = Modifier
            .padding(top = 18.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.paper)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        color = c.ink2, fontSize = 12.5.sp, lineHeight = 19.sp
    )
    // The warning row is shown only while CompanyPreference reports the list as full.
    if (pref.isFull) Row(
        Modifier.padding(top = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top
    ) {
        Icon(
            Icons.Filled.Info, null, Modifier
                .padding(top = 1.dp)
                .size(15.dp),
            tint = c.terra
        )
        Text(
            "The list holds 30. Remove one to add another.",
            color = c.terraDk, fontSize = 12.5.sp, lineHeight = 18.sp
        )
    }
}

// BoostCard: a bordered card with a title, an explanatory line, a toggle, and a
// note naming the top company when boosting is paused.
@Composable
private fun BoostCard(pref: CompanyPreference, onToggle: (Boolean) -> Unit) {
    val c = rxColors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 13.dp),
    ) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Column(Modifier.weight(1f)) {
                Text(
                    "Prioritise my companies when prescribing",
                    color = c.ink,
                    fontSize = 15.5.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 20.sp,
                )
                // The body text switches with boostOn between describing where the ranking applies
                // and confirming that a paused list keeps its order.
                Text(
                    if (pref.boostOn) {
                        "Applies to the medicine search in the Rx builder. It only changes the order — " +
                            "nothing is hidden, and browsing the Index is unaffected."
                    } else {
                        "Paused. Your list and its order are kept exactly as they are."
                    },
                    color = c.ink2,
                    fontSize = 13.sp,
                    lineHeight = 19.sp,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            // RxToggle shows the current boostOn value and passes the new value to onToggle.
            RxToggle(pref.boostOn, onToggle)
        }

        // While paused, name the company that is still at position 1.
        if (!pref.boostOn) {
            // firstOrNull returns null for an empty list, so the paused note is skipped rather
            // than naming a missing company; shortCompanyName shortens the displayed name.
            val top = pref.companies.firstOrNull()?.name?.shortCompanyName()
            if (top != null) {
                Row(
                    modifier = Modifier
                        .padding(top = 11.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(c.paper)
                        .padding(horizontal = 11.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Icon(
                        Icons.Filled.Info,
                        contentDescription = null,
                        tint = c.ink3,
                        modifier = Modifier.padding(top = 1.dp).size(15.dp),
                    )
                    Text(
                        "Turn it back on any time — $top is still position 1.",
                        color = c.ink2,
                        fontSize = 12.5.sp,
                        lineHeight = 18.sp,
                    )
                }
            }
        }
    }
}

// Catalogue results block: the company list, its empty state and the "showing first N" note.
@Composable
private fun CatalogueResults(
    results: List<PreferredCompany>,
    matchCount: Int,
    catalogueCount: Int,
    query: String,
    pref: CompanyPreference,
    onAdd: (PreferredCompany) -> Unit,
    onRemove: (PreferredCompany) -> Unit,
) {
    val c = rxColors
    // more is true when the view model returned fewer rows than matched. For example, 50 rows of
    // 212 matches gives the label "50 of 212" and the closing "Showing the first 50" note; 8 of 8
    // gives just "8".
    val more = matchCount > results.size
    // Match count shown beside the label.
    CompanyLabel("All companies") {
        Text(
            if (more) "${results.size} of $matchCount" else "$matchCount",
            color = c.ink3,
            fontSize = 12.sp,
        )
    }
    // Full lists still show every result; the banner explains why rows that are not already in the
    // list are disabled.
    if (pref.isFull) {
        CompanyBanner(
            title = "Your list is full at 30",
            modifier = Modifier.padding(bottom = 10.dp),
            icon = Icons.Filled.Info,
            body = "You can still see everything. Remove one company below to make room for another.",
        )
    }
    // For no results, the empty card is drawn and the function returns early, skipping both the
    // list and the "showing first N" note.
    if (results.isEmpty()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(c.card)
                .border(1.dp, c.line, RoundedCornerShape(14.dp))
                .padding(horizontal = 16.dp, vertical = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The query is trimmed for display only, so surrounding spaces typed by the user do
            // not appear inside the quotes.
            Text(
                "No company matches “${query.trim()}”",
                color = c.ink,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Bold,
            )
            // A catalogue count of zero means the device has no company data yet, so the hint
            // points to syncing instead of suggesting shorter spellings.
            Text(
                text = if (catalogueCount > 0) {
                    "The device carries $catalogueCount companies. Try a shorter spelling " +
                        "— “incep”, “sk”, “drug”."
                } else {
                    "The company list arrives with the drug database. Sync it from Settings " +
                        "and try again."
                },
                color = c.ink2,
                fontSize = 13.sp,
                lineHeight = 19.sp,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        return
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(14.dp)),
    ) {
        // Dividers are drawn before every row except the first, so they sit only between rows.
        results.forEachIndexed { index, company ->
            val rank = pref.rankOf(company.id)
            if (index > 0) {
                RxDivider()
            }
            // Can't be added while the list is full and it isn't already in it.
            val disabled = pref.isFull && rank == 0
            // The click lambda is remembered on rank, company and both callbacks, so it is rebuilt
            // only when one of them changes. A positive rank means the company is already in the
            // list, so a click removes it; rank 0 adds it.
            val onClick =
                remember(rank, onRemove, company, onAdd) {
                    { if (rank > 0) onRemove(company) else onAdd(company) }
                }
            CatalogueRow(
                company = company,
                query = query,
                rank = rank,
                disabled = disabled,
                onClick = onClick,
            )
        }
    }
    if (more) {
        Text(
            "Showing the first ${results.size}. Keep typing to narrow it.",
            color = c.ink3,
            fontSize = 12.sp,
            modifier = Modifier.padding(start = 4.dp, top = 9.dp),
        )
    }
}

// ── Where the ranking applies, and where it does not ─────────────────
// First-run card explaining how preferred companies rank search results:
// they lead the prescription medicine search, while the drug index and
// the other brands of a drug stay in catalogue order.

@Composable
private fun FirstRunCard(wide: Boolean) {
    val c = rxColors

    // Wide layouts use 18 dp side and top padding and 14 dp bottom padding; compact layouts use
    // 15, 16 and 12 dp.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(14.dp))
            .padding(
                start  = if (wide) 18.dp else 15.dp,
                end    = if (wide) 18.dp else 15.dp,
                top    = if (wide) 18.dp else 16.dp,
                bottom = if (wide) 14.dp else 12.dp,
            ),
    ) {
        Text(
            text = "Put your companies on top",
            color = c.ink,
            fontSize = if (wide) 19.sp else 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "Add the companies you prescribe from and drag them into the order you trust. Whatever you search for, brands from your companies are listed first.",
            color = c.ink2,
            fontSize = 13.5.sp,
            lineHeight = 21.sp,
            modifier = Modifier.padding(top = 5.dp),
        )

        Spacer(Modifier.size(14.dp))

        // The first scope row is marked on (check mark, green) and the second off (dash, neutral),
        // matching where ranking applies.
        ScopeRow(
            on = true,
            title = "The medicine search in a prescription",
            body = "Brands from your companies lead the results, in the order you set.",
        )
        ScopeRow(
            on = false,
            title = "The drug index, and other brands of this drug",
            body = "Untouched, both of them. Looking a dose up stays in catalogue order — looking up and choosing are different acts.",
        )

        Row(
            modifier = Modifier
                .padding(top = 13.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(11.dp))
                .background(c.greenLt)
                .padding(horizontal = 12.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(
                Icons.Filled.VerifiedUser,
                contentDescription = null,
                tint = c.green,
                modifier = Modifier
                    .padding(top = 1.dp)
                    .size(17.dp),
            )
            Text(
                text = "It ranks, it never filters. Every brand that matches what you typed is still in the list, whoever makes it — yours are simply at the top of it.",
                color = c.green,
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
        }
    }
}

// Draws one scope row: a selection marker on the left and a bold title with a
// body line on the right.
@Composable
private fun ScopeRow(on: Boolean, title: String, body: String) {
    val c = rxColors
    Row(Modifier.fillMaxWidth().padding(vertical = 11.dp), horizontalArrangement = Arrangement.spacedBy(11.dp), verticalAlignment = Alignment.Top) {
        // The 26 dp marker changes background, border and icon with on: green tint, border and
        // check when on; paper, line border and a grey dash when off.
        Box(
            Modifier.size(26.dp).clip(RoundedCornerShape(8.dp)).background(if (on) c.greenLt else c.paper).border(1.dp, if (on) c.green100 else c.line, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(if (on) Icons.Filled.Check else Icons.Filled.Remove, null, Modifier.size(15.dp), tint = if (on) c.green else c.ink3)
        }
        Column(Modifier.weight(1f)) {
            Text(title, color = c.ink, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
            Text(body, color = c.ink2, fontSize = 13.sp, lineHeight = 19.sp, modifier = Modifier.padding(top = 2.dp))
        }
    }
}

// --- Suggestions + retired banner -------------------------------------------

@Composable
private fun SuggestionChips(
    suggestions: List<PreferredCompany>,
    onAdd: (PreferredCompany) -> Unit,
) {
    // The early return also hides the "Common in practice" label, so no heading is left above an
    // empty row.
    if (suggestions.isEmpty()) return
    val c = rxColors
    CompanyLabel("Common in practice")
    // FlowRow wraps the chips onto new lines when they run out of width, with 8 dp gaps in both
    // directions.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) { suggestionChipContent(suggestions, c, onAdd) }
}

// --- Save bar, varied by save mode -------------------------------------------

@Composable
private fun SaveBarFor(
    pref: CompanyPreference,
    mode: SaveMode,
    signedIn: Boolean,
    wide: Boolean,
    onSave: () -> Unit,
    onDiscard: () -> Unit,
    onSignIn: () -> Unit,
) {
    // Offline mode always shows the bar, even with no unsaved changes, so the pending upload stays
    // visible; otherwise a clean list shows no bar.
    if (!pref.dirty && mode != SaveMode.Offline) return
    val c = rxColors

    Column(Modifier, Arrangement.Top, Alignment.Start) {
        // The divider uses the darker line2 colour in offline mode to set the pending bar apart.
        RxDivider(color = if (mode == SaveMode.Offline) c.line2 else c.line)
        // Branch order matters. Offline wins over everything, and its action retries onSave with
        // no discard. Signed-out users get a sign-in action. Signed-in users see the change
        // summary, with the button reading "Saving…" while mode is Saving and "Save" otherwise.
        when {
            mode == SaveMode.Offline -> CompanySaveBar("Saved on ${getThisDevice()}. Not sent yet.", "rxIndex will send it the next time you are online.", "Try again", onSave, dot = Icons.Filled.CloudOff, pending = true, wide = wide)
            !signedIn -> CompanySaveBar("Working on ${getThisDevice()}.", "Sign in to keep this list on your rxIndex account, so it survives a reinstall.", "Sign in to save", onSignIn, dot = getDeviceIcon(), onDiscard = onDiscard, wide = wide)
            else -> CompanySaveBar("Working on ${getThisDevice()}. Not on your account yet.", changeSummary(pref), if (mode == SaveMode.Saving) "Saving…" else "Save", onSave, dot = getDeviceIcon(), onDiscard = onDiscard, wide = wide)
        }
    }
}

/**
 * Device wording depends only on isAndroidPlatform; every non-Android platform is treated as a PC.
 */
private fun getThisDevice(): String = if (isAndroidPlatform()) "this phone" else "this PC"

private fun getOtherDevice(): String = if (isAndroidPlatform()) "rxIndex on Windows" else "rxIndex on your phone"

private fun getDeviceIcon(): ImageVector = if (isAndroidPlatform()) Icons.Filled.PhoneAndroid else Icons.Filled.Computer

// ── Helpers & part components ────────────────────────────────────────────────

private val monthShort = listOf(
    "Jan", "Feb", "Mar", "Apr", "May", "Jun",
    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
)

/**
 * Builds a summary from the pending changes. For example, 2 added, none removed and a new order
 * gives "2 added · order changed". Only the first character is uppercased, so "order changed"
 * alone becomes "Order changed", while a leading digit is left unchanged.
 */
private fun changeSummary(pref: CompanyPreference): String {
    val bits = buildList {
        if (pref.added.isNotEmpty()) add("${pref.added.size} added")
        if (pref.removed.isNotEmpty()) add("${pref.removed.size} removed")
        if (pref.reordered) add("order changed")
    }
    val joined = bits.joinToString(" · ").replaceFirstChar { it.uppercase() }
    // When nothing was added, removed or reordered, the joined text is empty and ifBlank replaces
    // it with "No changes".
    return joined.ifBlank { "No changes" }
}

/** Status hint describing where the current preference list is saved. */
private fun statusLine(pref: CompanyPreference, mode: SaveMode, signedIn: Boolean): String = when {
    // The first matching branch wins. Offline mode is reported even when there are unsaved
    // changes, and a save time is shown only when the list is clean, the user is signed in and
    // savedAt is positive.
    mode == SaveMode.Offline -> "Saved on ${getThisDevice()} · not on your account yet"
    pref.dirty && signedIn -> "Unsaved changes on ${getThisDevice()}"
    pref.dirty -> "Working on ${getThisDevice()}"
    !signedIn -> "Saved on ${getThisDevice()}"
    pref.savedAt > 0L -> "Saved to your account · ${formatSavedAt(pref.savedAt)}"
    else -> "Saved to your account"
}

/** Formats epoch milliseconds as "21 May, 2:14 pm" in the system time zone. */
private fun formatSavedAt(epochMillis: Long): String {
    // The stored epoch milliseconds are converted to local date and time in the device's current
    // system time zone before formatting.
    val at = Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(TimeZone.currentSystemDefault())
    val mer = if (at.hour < 12) "am" else "pm"
    // Converts 24-hour time to 12-hour time: hour 0 becomes 12 am, 12 becomes 12 pm, and 14
    // becomes 2 pm, since 14 % 12 is 2.
    val h12 = ((at.hour % 12).takeIf { it != 0 } ?: 12)
    // Minutes are zero-padded to two digits, so 9 becomes "09" and the result reads "2:09 pm".
    val mm = at.minute.toString().padStart(2, '0')
    // The month's zero-based ordinal indexes monthShort, so January maps to "Jan" and December to
    // "Dec".
    return "${at.day} ${monthShort[at.month.ordinal]}, $h12:$mm $mer"
}

// Readers for the screen's delegated state.
private fun readPref(pref: State<CompanyPreference>) = pref.value
/**
 * Each reader returns the current value of the State it is given, so a caller can read a flow's
 * value without the delegate syntax.
 */
private fun readQuery(query: State<String>) = query.value
private fun readResults(results: State<List<PreferredCompany>>) = results.value
private fun readMatchCount(matchCount: State<Int>) = matchCount.value
private fun readSuggestions(suggestions: State<List<PreferredCompany>>) = suggestions.value
private fun readCatalogueCount(catalogueCount: State<Int>) = catalogueCount.value
private fun readMode(mode: State<SaveMode>) = mode.value
private fun readRetired(retired: State<List<RetiredCompany>>) = retired.value
private fun readFlash(flash: State<String>) = flash.value
private fun readToast(toast: State<CompanyToast>) = toast.value
private fun readSignedIn(signedIn: State<Boolean>) = signedIn.value

/**
 * The trailing slot shows a clear button while searching and otherwise shows the list size through
 * CapCount.
 */
@Composable
private fun SearchTrailing(
    searching: Boolean,
    viewModel: PreferredCompaniesViewModel,
    c: RxColors,
    prefDelegate: State<CompanyPreference>,
) {
    if (searching) {
        // Tapping the 20 dp close icon calls clearQuery on the view model, which ends searching
        // once the query flow emits a blank value.
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Clear search",
            tint = c.ink3,
            modifier = Modifier
                .size(20.dp)
                .clickable(onClick = viewModel::clearQuery),
        )
    } else {
        // The preference is read from the State passed in, so the count follows the same flow the
        // screen collects.
        val pref = readPref(prefDelegate)
        CapCount(pref.companies.size)
    }
}

@Composable
private fun BoostNote(pref: CompanyPreference, c: RxColors) {
    // With boosting on, the note explains that lower positions rank higher; with it off, a small
    // neutral "Paused" tag is shown instead.
    if (pref.boostOn) {
        Text(
            text = "Position 1 outranks position 2",
            color = c.ink3,
            fontSize = 11.5.sp,
        )
    } else {
        RxTag(text = "Paused", tone = RxTagTone.Neutral, small = true)
    }
}

@Composable
private fun CountLabel(more: Boolean, results: List<PreferredCompany>, matchCount: Int, c: RxColors) {
    // When more is true the label shows the returned row count with a plus sign, for example "50+
    // matches"; otherwise it shows the full count, with "match" used only when the count is
    // exactly 1.
    Text(
        text = if (more) "${results.size}+ matches"
        else "$matchCount ${if (matchCount == 1) "match" else "matches"}",
        color = c.ink3,
        fontSize = 11.5.sp,
    )
}

// Draws each suggested company as a tappable pill chip inside the suggestions flow row.
@Composable
private fun FlowRowScope.suggestionChipContent(
    suggestions: List<PreferredCompany>,
    colors: RxColors,
    onAdd: (PreferredCompany) -> Unit,
) {
    // Each chip's click passes its own suggestion to onAdd; the name is shortened and kept to one
    // line.
    suggestions.forEach { suggestion ->
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(colors.card)
                .border(1.5.dp, colors.line2, RoundedCornerShape(999.dp))
                .clickable { onAdd(suggestion) }
                .padding(start = 10.dp, top = 9.dp, end = 13.dp, bottom = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.Add,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = colors.green,
            )
            Text(
                suggestion.name.shortCompanyName(),
                color = colors.ink,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun RetiredBanner(
    retired: List<RetiredCompany>,
    onDrop: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Colours are read straight from LocalRxColors.current rather than through the rxColors
    // accessor used elsewhere in this screen.
    val c = LocalRxColors.current
    Column(
        modifier = Modifier
            .padding(top = 10.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.amberTint)
            .border(width = 1.dp, color = c.amberBorder, shape = RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        // Drop-list rows.
        Column(
            modifier = Modifier.padding(top = 9.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each retired company is listed with its name struck through and the rank it held in
            // the list.
            retired.forEach { rc ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier.size(5.dp).clip(RoundedCornerShape(999.dp)).background(c.ink3)
                    )
                    Text(
                        text = rc.company.name,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = c.ink2,
                        textDecoration = TextDecoration.LineThrough,
                    )
                    Text(
                        text = "· rank ${rc.rank}",
                        fontSize = 12.sp,
                        color = c.ink3,
                    )
                }
            }
        }
        Row(
            modifier = Modifier.padding(top = 11.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The primary button's label counts the retired entries, so two entries read "Remove 2
            // and save"; it calls onDrop, and "Not now" calls onDismiss.
            RxButton(
                text = "Remove ${retired.size} and save",
                onClick = onDrop,
                kind = RxButtonKind.Primary,
                size = RxButtonSize.Sm,
            )
            RxButton(
                text = "Not now",
                onClick = onDismiss,
                kind = RxButtonKind.Secondary,
                size = RxButtonSize.Sm,
            )
        }
    }
}
