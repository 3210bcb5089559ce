/*
 * Shows a compact pill naming the active chamber and, when there is more than one chamber, lets
 * the user pick another from a modal bottom sheet. ChamberSwitch works out which chamber to
 * display and owns a local `picking` flag that opens the sheet. ChamberPickerSheet lists the
 * chambers, highlights the one whose id equals activeChamberId, and reports taps through onSelect.
 * The chosen id goes up to the caller; the pill changes only when the caller passes a new
 * activeChamberId back in.
 */
package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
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
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * A pill that always shows which chamber prescriptions are being issued from;
 * with two or more chambers it doubles as a tap-to-switch picker.
 */
@Composable
fun ChamberSwitch(
    chambers: List<Chamber>,
    activeChamberId: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = rxColors
    // An unknown id falls back to the first chamber, so with chambers [A, B] and id "X" the pill
    // shows A's name. An empty list gives null, which makes the label read "Set chamber".
    val active = chambers.firstOrNull { it.id == activeChamberId } ?: chambers.firstOrNull()
    // With zero or one chamber the pill is a plain label: it has no click handler, no swap icon
    // and no sheet.
    val canSwitch = chambers.size > 1
    // `remember` keeps the flag across recompositions but not across configuration changes, so a
    // rotation closes the sheet.
    var picking by remember { mutableStateOf(false) }

    Box(modifier) {
        // The modifier order matters: clip comes before background and clickable so the fill and
        // the ripple follow the rounded pill, and padding comes last so the padded area is also
        // tappable.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(c.greenLt)
                .then(if (canSwitch) Modifier.clickable { picking = true } else Modifier)
                .padding(start = 10.dp, end = 12.dp, top = 6.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.LocationOn, null, Modifier.size(15.dp), tint = c.green)
            // A blank name is treated like a missing one. The weight with fill = false lets a long
            // name shrink and end in an ellipsis so the swap icon stays visible, without
            // stretching a short pill.
            Text(
                text = active?.name?.ifBlank { null } ?: "Set chamber",
                color = c.green,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f, fill = false),
            )
            if (canSwitch) {
                Icon(Icons.Filled.SwapHoriz, null, Modifier.size(15.dp), tint = c.green)
            }
        }
    }

    // The canSwitch check also removes an open sheet if the list drops to one chamber.
    if (canSwitch && picking) {
        ChamberPickerSheet(
            chambers = chambers,
            activeChamberId = activeChamberId,
            onSelect = { onSelect(it); picking = false },
            onDismiss = { picking = false },
        )
    }
}

@Composable
private fun ChamberPickerSheet(
    chambers: List<Chamber>,
    activeChamberId: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = rxColors
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.bg,
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 4.dp)) {
            Text("Switch chamber", color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(
                "This is the chamber today’s prescriptions are issued from.",
                color = c.ink2, fontSize = 13.sp, lineHeight = 19.sp,
                modifier = Modifier.padding(top = 8.dp, bottom = 14.dp),
            )
            // forEach composes every chamber row at once with no lazy list, so the sheet's height
            // grows with the number of chambers.
            chambers.forEach { ch ->
                val selected = ch.id == activeChamberId
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (selected) c.greenLt else c.paper)
                        .border(1.5.dp, if (selected) c.green else c.line2, RoundedCornerShape(12.dp))
                        .clickable { onSelect(ch.id) }
                        .padding(horizontal = 13.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(11.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Filled.Place, null, modifier = Modifier.size(19.dp),
                        tint = if (selected) c.green else c.ink3,
                    )
                    Column(Modifier.weight(1f)) {
                        Text(
                            ch.name?.ifBlank { null } ?: "Untitled chamber",
                            color = c.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                        // A blank address drops the second line, so the row shows only the name.
                        if (ch.address.isNotBlank()) {
                            Text(
                                ch.address, color = c.ink3, fontSize = 12.5.sp,
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(top = 2.dp),
                            )
                        }
                    }
                    if (selected) {
                        Icon(Icons.Filled.Check, null, Modifier.size(20.dp), tint = c.green)
                    }
                }
                Spacer(Modifier.height(10.dp))
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}
