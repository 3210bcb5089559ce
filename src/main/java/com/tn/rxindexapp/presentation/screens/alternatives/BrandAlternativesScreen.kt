/*
 * Shows the other brands of one generic and lets the user narrow them by brand name or company.
 * The screen is a thin view over BrandAlternativesViewModel. It collects the ViewModel's state and
 * sends Intents for loading, retry, sort toggling, back and row taps. It turns Effects into
 * navigation or a short toast. The ViewModel owns the brand list and its sort order. The search
 * text and the chosen field stay in local state, and the list is filtered here on each composition
 * in the order the state hands it over.
 */
package com.tn.rxindexapp.presentation.screens.alternatives

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.screens.alternatives.BrandAlternativesContract.Effect
import com.tn.rxindexapp.presentation.screens.alternatives.BrandAlternativesContract.Intent
import com.tn.rxindexapp.presentation.screens.alternatives.BrandAlternativesContract.LoadState
import com.tn.rxindexapp.presentation.screens.queue.QueueToast
import com.tn.rxindexapp.ui.components.FormTile
import com.tn.rxindexapp.ui.components.RxBackButton
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.components.RxIconButton
import com.tn.rxindexapp.ui.components.RxTag
import com.tn.rxindexapp.ui.components.RxTagTone
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.components.bodyGutter
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/**
 * Other brands of the shown drug's generic, searchable by brand or company and sorted by name in
 * either direction; a row opens that brand's details.
 */
@Composable
fun BrandAlternativesScreen(drugId: String, navController: NavController) {
    // The ViewModel comes from Koin; its state flow is collected into Compose state, so each new
    // state redraws the screen.
    val viewModel: BrandAlternativesViewModel = koinViewModel()
    val state by viewModel.state.collectAsState()
    val c = rxColors
    var query by remember { mutableStateOf("") }
    var field by remember { mutableStateOf(SearchField.BRAND) }
    var toast by remember { mutableStateOf<String?>(null) }

    // Coming back from a brand keeps the loaded list and its order; only a first visit loads.
    LaunchedEffect(drugId) {
        if (viewModel.state.value.loadState !is LoadState.Success) viewModel.setEvent(Intent.LoadAlternatives(drugId))
    }
    LaunchedEffect(viewModel) {
        // Effects are collected for as long as the screen is composed. Keying on viewModel
        // restarts the collection only if a different instance is handed over. launchSingleTop
        // stops a repeated tap from stacking the same details screen twice on top.
        viewModel.effect.collect { effect ->
            when (effect) {
                is Effect.NavigateToDrugDetails ->
                    navController.navigate(Screen.DrugDetails.createRoute(effect.drugId)) { launchSingleTop = true }
                Effect.NavigateBack -> navController.navigateUp()
                is Effect.ShowToast -> toast = effect.message
            }
        }
    }
    // A new message changes the key and restarts this effect, so the newest toast gets its full
    // 1.8 seconds. A message equal to the one already showing does not change the key and does not
    // restart the timer.
    LaunchedEffect(toast) {
        if (toast != null) {
            delay(1_800)
            toast = null
        }
    }

    // Filtering is local and ignores case on the trimmed query, so a query of only spaces shows
    // every brand. With Company chosen, the term "ab" keeps both "Abc Ltd" and "Lab X". Switching
    // the chip refilters at once without a new load.
    val term = query.trim()
    val shown = if (term.isEmpty()) state.brands else state.brands.filter {
        when (field) {
            SearchField.BRAND -> it.brandName.contains(term, ignoreCase = true)
            SearchField.COMPANY -> it.manufacturer.contains(term, ignoreCase = true)
        }
    }
    val gutter = bodyGutter()

    Box(modifier = Modifier.fillMaxSize().background(c.bg)) {
        Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            Column(
                modifier = Modifier
                    .widthIn(max = 820.dp)
                    .fillMaxWidth()
                    .padding(start = gutter, end = gutter, top = 14.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    RxBackButton({ viewModel.setEvent(Intent.NavigateBack) })
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Brand alternatives", color = c.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        // The subtitle joins generic and strength with a middle dot, drops a blank
                        // strength, and is left out whenever the generic name is blank.
                        if (state.genericName.isNotBlank()) {
                            Text(
                                listOf(state.genericName, state.strength).filter { it.isNotBlank() }.joinToString(" · "),
                                color = c.ink2,
                                fontSize = 13.sp
                            )
                        }
                    }
                    // The arrow shows the current order. A tap only asks the ViewModel to flip it,
                    // and the list arrives reordered in a later state.
                    RxIconButton(
                        icon = if (state.sortOrder == SortOrder.ASCENDING) Icons.Filled.ArrowUpward else Icons.Filled.ArrowDownward,
                        onClick = { viewModel.setEvent(Intent.ToggleSortOrder) },
                        contentDescription = if (state.sortOrder == SortOrder.ASCENDING) "Sorted A to Z" else "Sorted Z to A"
                    )
                }
                RxTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = if (field == SearchField.BRAND) "Search brands" else "Search companies",
                    leadingIcon = Icons.Filled.Search,
                    trailing = if (query.isNotEmpty()) {
                        {
                            Icon(
                                Icons.Filled.Close,
                                contentDescription = "Clear",
                                tint = c.ink3,
                                modifier = Modifier.size(18.dp).clickable { query = "" }
                            )
                        }
                    } else {
                        null
                    },
                    modifier = Modifier.fillMaxWidth()
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    RxChip(text = "Brand", selected = field == SearchField.BRAND, onClick = { field = SearchField.BRAND })
                    RxChip(text = "Company", selected = field == SearchField.COMPANY, onClick = { field = SearchField.COMPANY })
                }
            }

            // Only the list area follows the load state; the header, search box and chips stay on
            // screen while loading and after an error.
            when (val load = state.loadState) {
                LoadState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = c.green)
                }
                is LoadState.Error -> Column(
                    modifier = Modifier.padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Retry carries no drug id, so the ViewModel must reload for the drug it
                    // already holds.
                    Text(load.message, color = c.ink, fontSize = 15.sp)
                    RxButton(text = "Try again", onClick = { viewModel.setEvent(Intent.Retry) })
                }
                // An empty result tells two cases apart: the generic has no other brands at all,
                // or none match the trimmed term, which the message quotes.
                LoadState.Success -> if (shown.isEmpty()) {
                    Text(
                        if (state.brands.isEmpty()) "No other brands of this generic." else "No brand matches “$term”.",
                        color = c.ink2,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(top = 40.dp)
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.widthIn(max = 820.dp).fillMaxWidth(),
                        contentPadding = PaddingValues(start = gutter, end = gutter, top = 4.dp, bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Counts the filtered list, so the count drops as the search narrows. One
                        // brand reads "1 brand"; zero never shows here because that case takes the
                        // empty message above.
                        item(key = "count") {
                            RxTag("${shown.size} brand${if (shown.size == 1) "" else "s"}", tone = RxTagTone.Green)
                        }
                        // Keys keep each row's identity when the order flips or the filter
                        // changes; LazyColumn needs keys to be unique, so a drugId must not repeat
                        // in the list.
                        items(shown, key = { it.drugId }) { brand ->
                            AlternativeRow(brand, onClick = { viewModel.setEvent(Intent.BrandClicked(brand.drugId)) })
                        }
                    }
                }
            }
        }
        // Drawn last inside the Box, so the toast sits over the list at the bottom edge.
        toast?.let { QueueToast(it, Modifier.align(Alignment.BottomCenter)) }
    }
}

/**
 * A card row for one brand: a form tile, the brand name and company each cut to one line with an
 * ellipsis, a detail line and a chevron. The whole card is the click target.
 */
@Composable
private fun AlternativeRow(brand: BrandAlternative, onClick: () -> Unit) {
    val c = rxColors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        FormTile(form = brand.form)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(brand.brandName, color = c.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(brand.manufacturer, color = c.ink2, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A blank strength is dropped, and listOfNotNull also drops a null entry. "500 mg"
            // with "Tablet" gives "500 mg · Tablet", and a blank strength with "Syrup" gives
            // "Syrup". When nothing is left, the line is not drawn.
            val detail = listOfNotNull(brand.strength.takeIf { it.isNotBlank() }, brand.form).joinToString(" · ")
            if (detail.isNotEmpty()) Text(detail, color = c.ink3, fontSize = 12.sp)
        }
        Icon(Icons.Filled.ChevronRight, contentDescription = "View details", tint = c.ink3, modifier = Modifier.size(18.dp))
    }
}
