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

// The preferred companies screen: the header, the scrolling body with the retired banner,
// suggestions or boost card, the search field, the results or order section, the save bar
// and the undo toast.
@Composable
fun PreferredCompaniesScreen(
    navController: NavController,
    viewModel: PreferredCompaniesViewModel = koinViewModel()
) {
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
    val wide = rememberIsExpanded()
    // isNotBlank treats a query of only spaces as not searching, so the order section stays
    // visible.
    val searching = query.isNotBlank()
    // When no companies are kept, the first-run card and suggestions show instead of the boost
    // card. The order section is also hidden.
    val empty = pref.companies.isEmpty()

    // Clear the flash highlight shortly after it appears.
    LaunchedEffect(flash) {
        if (flash != null) {
            // Keyed on flash, so a new highlight restarts this effect and cancels any pending
            // delay. Each highlight therefore stays for a full 900 ms, and going back to null does
            // nothing.
            delay(900)
            viewModel.consumeFlash()
        }
    }
    // Auto-dismiss the undo pill after a few seconds.
    LaunchedEffect(toast) {
        if (toast != null) {
            // Keyed on toast, so a newer toast restarts the 4 s countdown. It also stops an older
            // countdown from clearing the replacement early.
            delay(4_000)
            viewModel.consumeToast()
        }
    }

    Box(Modifier.fillMaxSize().background(c.bg)) {
        Column(Modifier.fillMaxSize()) {
            TemplateScreenHead(
                bengali = "প্রেসক্রাইবিং",
                title = "Preferred companies",
                onBack = { navController.popBackStack() },
                modeLabel = statusLine(pref, mode, signedIn)
            )

            // weight(1f) gives the scrolling body only the height left over. This keeps the save
            // bar below it pinned at the bottom instead of scrolling away.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // On wide screens the content is capped at 640 dp and centered by the parent's
                // CenterHorizontally. On narrow screens it fills the width.
                Column(
                    modifier = (if (wide) Modifier.widthIn(max = 640.dp) else Modifier)
                        .fillMaxWidth()
                        .padding(horizontal = if (wide) 24.dp else 16.dp)
                        .padding(top = 14.dp, bottom = if (wide) 28.dp else 20.dp)
                ) {
                    // Banner for kept companies that were retired.
                    if (retired.isNotEmpty()) {
                        RetiredBanner(retired, viewModel::dropRetiredAndSave, viewModel::dismissRetired)
                        Spacer(Modifier.size(12.dp))
                    }

                    // First-run suggestions or the boost toggle.
                    if (empty) {
                        FirstRunCard(wide)
                        Spacer(Modifier.size(14.dp))
                        SuggestionChips(suggestions, viewModel::add)
                        Spacer(Modifier.size(16.dp))
                    } else {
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
                        trailingIcon = { SearchTrailing(searching, viewModel, c, pref) },
                        fontSize = 16.sp
                    )
                    Spacer(Modifier.size(16.dp))

                    // Search results replace the order section while a query is active. With
                    // nothing kept and no query, neither is shown.
                    if (searching) {
                        CatalogueResults(results, matchCount, catalogueCount, query, pref, viewModel::add, viewModel::remove)
                    } else if (!empty) {
                        OrderSection(pref, wide, flash, viewModel::move, viewModel::remove)
                    }

                    Spacer(Modifier.size(22.dp))
                }
            }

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

        // This is drawn after the column inside the Box, so the toast overlays the content and
        // save bar at the bottom center.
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

// Short month names.
private val monthShort = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
