/*
 * Compose pieces for editing a template's medicine list: a row per medicine with reorder, edit and
 * remove controls, the arrow button those rows use, a bottom sheet for searching the catalog or
 * typing a free-text name, and an empty-state prompt. None of them keeps any state of its own.
 * Every value arrives as a parameter and every action leaves through a callback, so the caller
 * owns the list, its order, the search query, the results and whether the sheet is showing. The
 * sheet reports each keystroke through onQueryChange and relies on the caller to pass back a query
 * and results that match.
 */
package com.tn.rxindexapp.presentation.screens.settings.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.domain.model.template.TemplateMedicine
import com.tn.rxindexapp.presentation.screens.builder.components.MedicineSearchRow
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * One medicine in the template's list: a numbered row (number = position in
 * the list), the drug name, its set dose, edit + remove, with ▲▼ nudge
 * buttons before the number.
 */
@Composable
fun TemplateMedicineRow(
    index: Int,
    medicine: TemplateMedicine,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onEdit: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onRemove: () -> Unit,
) {
    // The theme palette is read once and reused for every colour in the row.
    val c = rxColors
    // The dose text is computed once so the label and its colour are decided from the same value;
    // a blank result is treated as no dose set.
    val dose = medicine.doseLine()
    // Controls are always visible; remove is its own × button next to the
    // dose edit.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(11.dp))
            .background(c.card)
            .border(1.5.dp, c.line, RoundedCornerShape(11.dp))
            .padding(start = 4.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // ▲▼ stacked before the number.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The row does not work out whether a move is possible from index; canMoveUp and
            // canMoveDown come from the caller, which knows the list size.
            TemplateMoveButton(
                Icons.Filled.KeyboardArrowUp, "Move up",
                enabled = canMoveUp, onClick = onMoveUp,
            )
            TemplateMoveButton(
                Icons.Filled.KeyboardArrowDown, "Move down",
                enabled = canMoveDown, onClick = onMoveDown,
            )
        }
        // index is zero-based and shown one-based, so index 0 displays "1". The fixed width keeps
        // the name column starting at the same spot in every row.
        Text(
            text = "${index + 1}",
            modifier = Modifier.width(16.dp),
            color = c.ink3,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
        // weight(1f) gives the text whatever width the fixed-size arrows, number and buttons
        // leave, so a long name is cut with an ellipsis instead of pushing the buttons out.
        // Tapping the text calls the same onEdit as the pencil.
        Column(
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onEdit) // edit the dose right on the row
                .padding(vertical = 3.dp),
        ) {
            // The name is held to one line so every row keeps the same basic height, while the
            // dose below may take two.
            Text(
                text = medicine.displayName,
                color = c.ink,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // No dose yet reads as an invitation, not vagueness.
            Text(
                text = dose.ifBlank { "Dose not set — tap to add" },
                modifier = Modifier.padding(top = 1.dp),
                color = if (dose.isBlank()) c.ink3 else c.ink2,
                fontSize = 12.5.sp,
                lineHeight = 18.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The pencil is a second tap target for onEdit, sized 30dp to match the remove button.
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onEdit),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.Edit, contentDescription = "Edit dose",
                modifier = Modifier.size(15.dp), tint = c.ink3,
            )
        }
        // Remove calls onRemove straight away; this row asks for no confirmation.
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onRemove),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.Close, contentDescription = "Remove medicine",
                modifier = Modifier.size(16.dp), tint = c.ink3,
            )
        }
    }
}

/** A ▲/▼ nudge button, fixed 28×20 slot either way so the numbers stay put. */
@Composable
fun TemplateMoveButton(
    icon: ImageVector,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val c = rxColors
    // The size is applied before clickable, so an enabled and a disabled button take the same
    // 28×20 space. When disabled, the clickable modifier is left out entirely, so a tap does
    // nothing and shows no ripple; only the dimmer tint marks it.
    Box(
        modifier = Modifier
            .size(width = 28.dp, height = 20.dp)
            .clip(RoundedCornerShape(6.dp))
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon, contentDescription = label,
            modifier = Modifier.size(17.dp),
            tint = if (enabled) c.ink2 else c.line2,
        )
    }
}

/**
 * A modal sheet in which the user searches the catalog, adds a result, opens its details, or falls
 * back to the typed text. Query and results come from the caller; the sheet only displays them and
 * forwards taps.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MedicinePickerSheet(
    query: String,
    results: List<Medicine>,
    onQueryChange: (String) -> Unit,
    onPick: (Medicine) -> Unit,
    onOpenDetails: (Medicine) -> Unit,
    onTypeIn: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = rxColors
    // Swiping the sheet away, tapping outside it and pressing Done all call the same onDismiss, so
    // the caller has to stop showing the sheet when that callback runs.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = c.bg) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp).padding(bottom = 28.dp)) {
            Text("Add a medicine", color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(
                "Tap + to add and set the dose; tap the drug to read its details first. Whatever dose you set is what the template writes.",
                modifier = Modifier.padding(top = 4.dp, bottom = 14.dp),
                color = c.ink2, fontSize = 12.5.sp, lineHeight = 18.sp,
            )
            RxTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Search brand or generic",
                leadingIcon = Icons.Filled.Search,
            )
            Spacer(Modifier.size(12.dp))
            // The list is capped at 320dp and scrolls on its own, so a long set of results can't
            // push the Done button off screen. Results are drawn with forEach, so every one is
            // composed at once.
            Column(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 320.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // Shared search row: onAdd adds the catalog entry, onOpen
                // opens its details.
                results.forEach { med ->
                    MedicineSearchRow(
                        med, compact = true,
                        onAdd = { onPick(med) },
                        onOpen = { onOpenDetails(med) },
                        addLabel = "Add to template",
                    )
                }
                // Type-in is secondary: catalog first, free text for unlisted drugs.
                val typed = query.trim()
                // The type-in row appears only when the trimmed query is not blank and no result
                // has exactly that name, ignoring case. Example: " Amoxicillin " trims to
                // "Amoxicillin"; a result named "amoxicillin" hides the row, while one named
                // "Amoxicillin Clav" does not.
                if (typed.isNotBlank() && results.none { it.name.equals(typed, ignoreCase = true) }) {
                    Spacer(Modifier.size(10.dp))
                    // The trimmed text, not the raw query, goes to onTypeIn, so leading or
                    // trailing spaces never reach the saved name.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(11.dp))
                            .border(1.5.dp, c.line2, RoundedCornerShape(11.dp))
                            .clickable { onTypeIn(typed) }
                            .padding(horizontal = 13.dp, vertical = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(9.dp),
                    ) {
                        Icon(Icons.Filled.Add, contentDescription = null,
                            modifier = Modifier.size(17.dp), tint = c.ink3)
                        Column(Modifier.weight(1f)) {
                            Text("Use “$typed” as typed", color = c.ink2, fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold, maxLines = 1,
                                overflow = TextOverflow.Ellipsis)
                            Text("Not linked to the drug database", color = c.ink3, fontSize = 11.5.sp,
                                modifier = Modifier.padding(top = 1.dp))
                        }
                    }
                }
                // This checks the untrimmed query, but a query of only spaces still counts as
                // blank, so the hint shows and the type-in row stays hidden. Any results the
                // caller passes are still listed above the hint.
                if (query.isBlank()) {
                    Text(
                        "Start typing to search the drug database.",
                        modifier = Modifier.padding(vertical = 20.dp),
                        color = c.ink3, fontSize = 13.sp,
                    )
                }
            }
            Spacer(Modifier.size(14.dp))
            // Done only closes the sheet. Each pick has already gone out through onPick when it
            // was tapped.
            RxButton("Done", onClick = onDismiss, modifier = Modifier.fillMaxWidth(),
                kind = RxButtonKind.Secondary, size = RxButtonSize.Md)
        }
    }
}

/**
 * The prompt shown when the template has no medicines. The whole bordered row is one tap target
 * that calls onAdd.
 */
@Composable
fun NoMedicinesYet(onAdd: () -> Unit) {
    val c = rxColors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.5.dp, c.line2, RoundedCornerShape(12.dp))
            .clickable(onClick = onAdd)
            .padding(horizontal = 14.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The icon has no content description because the text beside it already says what the row
        // does.
        Icon(Icons.Filled.Add, contentDescription = null,
            modifier = Modifier.size(18.dp), tint = c.green)
        Column(Modifier.weight(1f)) {
            Text("Add the first medicine", color = c.ink2, fontSize = 14.5.sp,
                fontWeight = FontWeight.SemiBold)
            // The figure in this subtitle is fixed text. This composable takes no count and does
            // not limit how many medicines can be added.
            Text("Up to 12, each with its own dose", color = c.ink3, fontSize = 12.sp,
                modifier = Modifier.padding(top = 2.dp))
        }
    }
}
