/*
 * Shows a searchable, letter-grouped list of indications and navigates to the medicines for
 * whichever one is tapped. The search text and the list state are two separate flows from the view
 * model. Edits go back through its callbacks, and the screen shows whatever `state.indications`
 * holds without filtering anything itself. The list is grouped once per list instance into a
 * letter-sorted map. On wide windows each letter's items are split into pairs, so a `LazyColumn`
 * can lay them out as a grid. A tap builds a route from the indication's id and pushes it with
 * `launchSingleTop`.
 */
package com.tn.rxindexapp.presentation.screens.indications

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tn.rxindexapp.domain.model.IndicationSummary
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.ui.components.RxBackButton
import com.tn.rxindexapp.ui.components.RxTag
import com.tn.rxindexapp.ui.components.RxTagTone
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import com.tn.rxindexapp.ui.theme.rxColors
import org.koin.compose.viewmodel.koinViewModel
import java.util.SortedMap

/**
 * Indications browse screen: a searchable list of every indication, grouped by its first letter
 * with section headers; each row opens the medicines indicated for that condition.
 *
 * Resolves the Koin VM and collects state. The body adapts to window width: single column on
 * compact widths, a two-column grid centered within a max width when expanded.
 */
@Composable
fun IndicationsScreen(navController: NavController) {
    val viewModel: IndicationsViewModel = koinViewModel()
    val state by viewModel.state.collectAsState()
    // The query is collected on its own, so the text field follows keystrokes directly while the
    // list and the empty message follow `state`.
    val query by viewModel.query.collectAsState()
    // Expanded gets a wider gutter and a two-column grid; compact stays single column
    val isExpanded = rememberIsExpanded()
    // One gutter value is passed to the header, the list's content padding and the empty state, so
    // all three line up at the same inset.
    val horizontal = if (isExpanded) 28.dp else 16.dp

    // Stable lambda instance: only depends on the NavController
    val onOpen: (IndicationSummary) -> Unit = androidx.compose.runtime.remember(navController) {
        { indication ->
            navController.navigate(Screen.IndicationBrands.createRoute(indication.id)) {
                // With `launchSingleTop`, navigation reuses the destination when the same route is
                // already on top of the back stack, so a quick double tap does not stack two
                // copies of it.
                launchSingleTop = true
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(rxColors.bg)
    ) {
        // The header is drawn above every branch below, so search and back stay usable while
        // loading and when nothing matches.
        Header(
            query = query,
            onQueryChange = viewModel::onQueryChange,
            onClearQuery = viewModel::clearQuery,
            horizontal = horizontal,
            onBack = { navController.popBackStack() }
        )

        // Branch order matters: loading is checked first, so a list that is still empty during a
        // load shows the spinner rather than the empty message.
        when {
            state.isLoading -> LoadingBox()
            // The query is passed in so the empty state can tell "no data at all" apart from "no
            // match for this search".
            state.indications.isEmpty() -> EmptyState(query, horizontal)
            else -> IndicationsList(
                indications = state.indications,
                horizontal = horizontal,
                constrained = isExpanded,
                // Stable instance from above
                onOpen = onOpen
            )
        }
    }
}

/* ───────────────────────── Header ───────────────────────── */

@Composable
private fun Header(
    query: String,
    onQueryChange: (String) -> Unit,
    onClearQuery: () -> Unit,
    horizontal: Dp,
    onBack: () -> Unit
) {
    val c = rxColors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = horizontal, end = horizontal, top = 14.dp, bottom = 12.dp)
    ) {
        // `SpaceBetween` pushes the back button and title to the left edge and the subtitle to the
        // right. `Alignment.Bottom` sits both at the bottom of the taller title group.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                RxBackButton(onBack)
                Text(
                    "Indications",
                    color = c.ink,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Text("Browse by condition", color = c.ink2, fontSize = 12.5.sp)
        }

        Spacer(Modifier.size(12.dp))
        // The clear icon and the green border both depend on `isNotBlank()`. A query of only
        // spaces therefore keeps the neutral border and shows no clear icon, even though the field
        // is not empty.
        RxTextField(
            value = query,
            onValueChange = onQueryChange,
            placeholder = "Search indications",
            leadingIcon = Icons.Filled.Search,
            trailing = if (query.isNotBlank()) {
                {
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = "Clear",
                        tint = c.ink3,
                        modifier = Modifier
                            .size(18.dp)
                            .clickable(onClick = onClearQuery)
                    )
                }
            } else {
                null
            },
            // Green accent while a query is active
            borderColor = if (query.isNotBlank()) c.green else c.line2,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/* ───────────────────────── Grouped / gridded list ───────────────────────── */

@Composable
private fun IndicationsList(
    indications: List<IndicationSummary>,
    horizontal: Dp,
    constrained: Boolean,
    onOpen: (IndicationSummary) -> Unit
) {
    // The grouping below is remembered with the list as its key, so it reruns only when a
    // different list arrives. `groupBy` keeps the incoming order inside each letter. `toSortedMap`
    // orders letters by natural `String` order, which puts uppercase before lowercase ("Z" before
    // "a").
    val c = rxColors
    // Group by first letter, sorted by letter
    val groups: SortedMap<String, List<IndicationSummary>> =
        androidx.compose.runtime.remember(indications) { indications.groupBy { it.letter }.toSortedMap() }
    // Two columns when expanded, single column otherwise
    val columns = if (constrained) 2 else 1

    // Center the capped column region across the full screen width
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // Every key in this `LazyColumn` (`"count"`, `"h_"` plus the letter, and the item or row
        // ids) must be unique across the whole list. Two indications sharing an id would make
        // Compose reject the duplicate key.
        LazyColumn(
            modifier = if (constrained) {
                // Order matters here. widthIn caps the width first, then fillMaxWidth fills what is
                // left, so the width is min(window, 920dp). On a 1200dp window the list is 920dp
                // wide and centered by the parent Box. Below 920dp it simply fills the width.
                Modifier
                    .widthIn(max = 920.dp)
                    .fillMaxWidth()
            } else {
                // Compact windows get no width cap; the list spans the screen minus the gutter.
                Modifier.fillMaxWidth()
            },
            contentPadding = PaddingValues(
                start = horizontal,
                end = horizontal,
                top = 12.dp,
                bottom = 16.dp
            )
        ) {
        // Total count banner
        item(key = "count") {
            // The banner counts the whole list, across all letter groups, not a single section.
            Box(
                modifier = Modifier.padding(bottom = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // For example, 1 gives "1 condition" and 7 gives "7 conditions". Zero never
                // reaches here, because an empty list goes to `EmptyState` instead.
                RxTag(
                    text = "${indications.size} condition${if (indications.size == 1) "" else "s"}",
                    tone = RxTagTone.Green
                )
            }
        }

        // Iterating the sorted map emits sections in ascending letter order, each followed by its
        // own items.
        for ((letter, group) in groups) {
            // Letter section header
            item(key = "h_$letter") {
                Text(
                    letter,
                    color = c.green,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 4.dp, top = 6.dp, bottom = 8.dp)
                )
            }

            if (columns == 1) {
                // In single-column mode each indication is its own item, keyed by id, so items
                // keep their identity across updates.
                items(group, key = { it.id }) { indication ->
                    IndicationRow(indication = indication, onClick = { onOpen(indication) })
                }
            } else {
                // Row-chunk the group so each grid row is its own LazyColumn item
                val rows = group.chunked(columns)
                // Example: a group of five, [a, b, c, d, e], chunked by 2 gives [a, b], [c, d],
                // [e] with keys a, c, e. If an item is inserted before them, the chunks regroup
                // and their keys change, so Compose treats those rows as new items.
                items(rows, key = { row -> row.first().id }) { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Equal weights split the row width evenly between cells, after the 12dp
                        // spacing between them.
                        row.forEach { indication ->
                            IndicationRow(
                                indication = indication,
                                modifier = Modifier.weight(1f),
                                onClick = { onOpen(indication) }
                            )
                        }
                        // Keep a short last row aligned to the grid
                        repeat(columns - row.size) {
                            // For the [e] chunk, `columns - row.size` is 1, so one spacer fills
                            // the second half and e stays half width instead of stretching across
                            // the row.
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
        }
    }
}

/**
 * The caller's modifier is applied first, so a `weight` from the grid sets the width and
 * `fillMaxWidth` then fills that share. Clipping comes before the background and click handling,
 * so the fill and ripple follow the rounded corners. The padding comes last, so the whole card,
 * padding included, responds to taps.
 */
@Composable
fun IndicationRow(
    indication: IndicationSummary,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val c = rxColors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(c.greenLt),
            contentAlignment = Alignment.Center
        ) {
            // The icon tile is decorative: a null content description means accessibility services
            // skip it.
            Icon(
                imageVector = Icons.Filled.MonitorHeart,
                contentDescription = null,
                tint = c.green,
                modifier = Modifier.size(22.dp)
            )
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Long names wrap to at most two lines, then end in an ellipsis, which keeps row
            // heights bounded.
            Text(
                indication.name,
                color = c.ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // The count is pluralized like the banner: 0 gives "0 generics", 1 gives "1 generic"
            // and 3 gives "3 generics".
            Text(
                "${indication.genericCount} generic${if (indication.genericCount == 1) "" else "s"}",
                color = c.ink2,
                fontSize = 12.5.sp
            )
        }

        // The chevron is the only element in the row that carries a content description for
        // accessibility services.
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = "View medicines",
            tint = c.ink3,
            modifier = Modifier.size(18.dp)
        )
    }
}

/* ───────────────────────── Loading / Empty ───────────────────────── */

@Composable
private fun LoadingBox() {
    // `fillMaxSize` here takes the space left under the header, so the spinner centers in the body
    // area.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = rxColors.green)
    }
}

@Composable
private fun EmptyState(query: String, horizontal: Dp) {
    val c = rxColors
    // The side inset is the gutter plus 24dp: 40dp on compact windows (16 + 24) and 52dp on
    // expanded ones (28 + 24).
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = horizontal + 24.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Spacer(Modifier.size(30.dp))
        // A blank query, including one of only spaces, counts as no search, so the "nothing
        // available" message is shown.
        Text(
            if (query.isBlank()) "No indications available yet." else "No indications found",
            color = c.ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold
        )
        if (query.isNotBlank()) {
            // The query is trimmed only for display, so typing "  flu " shows the word flu inside
            // the quotes.
            Text(
                "Nothing matches “${query.trim()}”. Try a broader term or check the spelling.",
                color = c.ink2,
                fontSize = 14.sp
            )
        }
    }
}
