package com.tn.rxindexapp.presentation.screens.indications

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.CircularProgressIndicator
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
import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.screens.queue.QueueToast
import com.tn.rxindexapp.ui.components.FormTile
import com.tn.rxindexapp.ui.components.RxBackButton
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.components.RxTag
import com.tn.rxindexapp.ui.components.RxTagTone
import com.tn.rxindexapp.ui.components.SectionLabel
import com.tn.rxindexapp.ui.components.bodyGutter
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/**
 * The brands indicated for one condition, filtered by generic and by dosage form. On the basic
 * tier the brands are locked and only the condition's generics are listed.
 */
@Composable
fun IndicationBrandsScreen(indicationId: String, navController: NavController) {
    val viewModel: IndicationBrandsViewModel = koinViewModel()
    val state by viewModel.state.collectAsState()
    val c = rxColors
    var toast by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(indicationId) { viewModel.load(indicationId) }
    LaunchedEffect(viewModel) { viewModel.toast.collect { toast = it } }
    LaunchedEffect(toast) {
        if (toast != null) {
            delay(1_800)
            toast = null
        }
    }
    val gutter = bodyGutter()

    Box(modifier = Modifier.fillMaxSize().background(c.bg)) {
        Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            Column(
                modifier = Modifier
                    .widthIn(max = 920.dp)
                    .fillMaxWidth()
                    .padding(start = gutter, end = gutter, top = 14.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    RxBackButton({ navController.popBackStack() })
                    Text(
                        state.name.ifBlank { "Indication" },
                        color = c.ink,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                if (!state.locked && !state.isLoading) {
                    FilterRow(state.genericOptions, state.selectedGenerics, viewModel::toggleGeneric)
                    FilterRow(state.formOptions, state.selectedForms, viewModel::toggleForm)
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        RxTag("${state.brands.size} of ${state.totalCount} brands", tone = RxTagTone.Green)
                        if (state.hasFilters) {
                            Text(
                                "Clear filters",
                                color = c.green,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.clickable(onClick = viewModel::clearFilters)
                            )
                        }
                    }
                }
            }

            when {
                state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = c.green)
                }
                state.locked -> LockedGenerics(state.generics)
                state.brands.isEmpty() -> Text(
                    "No brands listed for this indication.",
                    color = c.ink2,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 40.dp)
                )
                else -> LazyColumn(
                    modifier = Modifier.widthIn(max = 920.dp).fillMaxWidth(),
                    contentPadding = PaddingValues(start = gutter, end = gutter, top = 4.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(state.brands, key = { it.id }) { med ->
                        BrandRow(
                            med = med,
                            onOpen = { navController.navigate(Screen.DrugDetails.createRoute(med.id)) { launchSingleTop = true } },
                            onAdd = { viewModel.addToRx(med) }
                        )
                    }
                }
            }
        }
        toast?.let { QueueToast(it, Modifier.align(Alignment.BottomCenter)) }
    }
}

@Composable
private fun FilterRow(options: List<FilterOption>, selected: Set<String>, onToggle: (String) -> Unit) {
    if (options.isEmpty()) return
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        options.forEach { option ->
            RxChip(
                text = "${option.label} (${option.count})",
                selected = option.value in selected,
                onClick = { onToggle(option.value) }
            )
        }
    }
}

/** Basic tier: the brands stay locked; the condition's generics are listed instead. */
@Composable
private fun LockedGenerics(generics: List<String>) {
    val c = rxColors
    LazyColumn(
        modifier = Modifier.widthIn(max = 920.dp).fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = bodyGutter(), vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item(key = "lock") {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(c.goldLt)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                RxTag("Locked", tone = RxTagTone.Gold, leadingIcon = Icons.Filled.Lock)
                Text(
                    "Brands for this indication are shown to verified doctors. Complete your profile and verification to unlock them.",
                    color = c.ink,
                    fontSize = 14.sp
                )
            }
        }
        item(key = "generics") { SectionLabel("Generics used (${generics.size})") }
        items(generics, key = { it }) { generic ->
            Text(
                generic,
                color = c.ink,
                fontSize = 15.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(c.card)
                    .border(1.dp, c.line, RoundedCornerShape(12.dp))
                    .padding(horizontal = 14.dp, vertical = 12.dp)
            )
        }
    }
}

@Composable
private fun BrandRow(med: Medicine, onOpen: () -> Unit, onAdd: () -> Unit) {
    val c = rxColors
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
            Text(med.name, color = c.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            med.genericName?.let { Text(it, color = c.ink2, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            Text(
                listOfNotNull(med.strength, med.form, med.manufacturer).joinToString(" · "),
                color = c.ink3,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        RxButton(text = "Rx", onClick = onAdd, kind = RxButtonKind.Quiet, size = RxButtonSize.Sm, leadingIcon = Icons.Filled.Add)
    }
}
