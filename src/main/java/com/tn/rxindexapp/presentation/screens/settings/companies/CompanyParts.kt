/*
 * Small stateless composables for the preferred-companies screen: a section label, a tinted
 * banner, a bottom save bar, a cap counter, one search result row and the reorderable list of kept
 * companies. None of them holds state; each draws from its arguments and reports clicks, moves,
 * removals, saves and discards through callbacks, so the caller owns the list and applies every
 * change. Ranks shown in a result row come from the caller, with 0 meaning the company is not
 * kept, and list positions passed to onMove are 0-based indexes into the list given.
 */
package com.tn.rxindexapp.presentation.screens.settings.companies

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.CompanyPreference
import com.tn.rxindexapp.domain.model.PreferredCompany
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxDivider
import com.tn.rxindexapp.ui.components.RxIconButton
import com.tn.rxindexapp.ui.components.SectionLabel
import com.tn.rxindexapp.ui.theme.rxColors

// Shared parts of the preferred-companies screen (also used by the public profile).

/** Section label with an optional trailing slot. */
@Composable
internal fun CompanyLabel(text: String, trailing: (@Composable () -> Unit)? = null) {
    // Thin wrapper, so this screen's labels follow SectionLabel.
    SectionLabel(text, trailing = trailing)
}

/** Tinted notice with a title, an optional body, extra content and actions. */
@Composable
internal fun CompanyBanner(
    title: String,
    modifier: Modifier = Modifier,
    tone: BannerTone = BannerTone.Gold,
    icon: ImageVector = Icons.Filled.Info,
    body: String? = null,
    content: (@Composable () -> Unit)? = null,
    actions: (@Composable () -> Unit)? = null,
) {
    val c = rxColors
    // The tone picks a background and foreground pair; the foreground only tints the icon, while
    // the title always uses ink and the body ink2.
    val (bg, fg) = when (tone) {
        BannerTone.Quiet -> c.paper to c.ink2
        BannerTone.Gold -> c.goldLt to c.gold
        BannerTone.Terra -> c.terraLt to c.terra
    }
    Column(modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(bg).padding(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
            // The icon is decorative (no content description), and its 1 dp top padding lines it
            // up with the first line of the title.
            Icon(icon, null, Modifier.padding(top = 1.dp).size(17.dp), tint = fg)
            // weight(1f) gives the text column all the width left after the icon, so long titles
            // and bodies wrap beside it.
            Column(Modifier.weight(1f)) {
                Text(title, color = c.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold, lineHeight = 19.sp)
                if (body != null) {
                    Text(body, color = c.ink2, fontSize = 12.5.sp, lineHeight = 18.sp, modifier = Modifier.padding(top = 3.dp))
                }
                // Extra content comes after the body and before the actions, and the actions row
                // is added only when actions are given.
                content?.invoke()
                if (actions != null) Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) { actions() }
            }
        }
    }
}

/** Bottom bar for unsaved edits: where they live, what changed, Save and an optional Discard. */
@Composable
internal fun CompanySaveBar(
    title: String,
    body: String,
    saveLabel: String,
    onSave: () -> Unit,
    dot: ImageVector,
    pending: Boolean = false,
    onDiscard: (() -> Unit)? = null,
    wide: Boolean = false,
) {
    val c = rxColors
    // pending switches the bar to the gold background and the dot to gold; wide raises the side
    // padding from 16 dp to 24 dp.
    Row(
        Modifier.fillMaxWidth().background(if (pending) c.goldLt else c.card)
            .padding(horizontal = if (wide) 24.dp else 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(dot, null, Modifier.size(18.dp), tint = if (pending) c.gold else c.ink3)
        Column(Modifier.weight(1f)) {
            Text(title, color = c.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
            Text(body, color = c.ink2, fontSize = 12.sp, lineHeight = 16.sp)
        }
        // Discard appears only when a handler is passed; Save is always shown.
        if (onDiscard != null) RxButton("Discard", onDiscard, kind = RxButtonKind.Ghost, size = RxButtonSize.Sm)
        RxButton(saveLabel, onSave, size = RxButtonSize.Sm)
    }
}

/** "12/30" beside the search field. */
@Composable
internal fun CapCount(count: Int) {
    val c = rxColors
    // The counter turns terra once count reaches or passes CompanyPreference.MAX_COMPANIES.
    Text("$count/${CompanyPreference.MAX_COMPANIES}", color = if (count >= CompanyPreference.MAX_COMPANIES) c.terra else c.ink3,
        fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
}

/** One search result: the name with the typed part in bold, its rank when kept, add or remove. */
@Composable
internal fun CatalogueRow(company: PreferredCompany, query: String, rank: Int, disabled: Boolean, onClick: () -> Unit) {
    val c = rxColors
    // clickable(enabled = !disabled) drops taps on a disabled row, so onClick never fires for it.
    Row(
        Modifier.fillMaxWidth().clickable(enabled = !disabled, onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The whole name turns SemiBold when the company is kept or when it contains the trimmed
        // query, ignoring case; e.g. query "  lab " trims to "lab" and matches "Alpha Labs".
        Text(company.name, Modifier.weight(1f), color = if (disabled) c.ink3 else c.ink, fontSize = 14.5.sp,
            fontWeight = if (rank > 0 || (query.isNotBlank() && company.name.contains(query.trim(), ignoreCase = true))) FontWeight.SemiBold else FontWeight.Normal)
        // A positive rank means the company is kept: its 1-based position and a check are shown,
        // and the check's description reads "Remove".
        if (rank > 0) {
            Text("#$rank", color = c.green, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
            Icon(Icons.Filled.Check, "Remove", Modifier.size(18.dp), tint = c.green)
        } else {
            // A row that is not kept shows "List full" when disabled, otherwise "Add".
            Text(if (disabled) "List full" else "Add", color = if (disabled) c.ink3 else c.green, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** The kept companies in order: rank, name, move up/down (buttons or Alt + ↑ ↓) and remove. */
@Composable
internal fun CompanyOrderList(
    companies: List<PreferredCompany>,
    boostOn: Boolean,
    wide: Boolean,
    flashId: String?,
    onMove: (from: Int, to: Int) -> Unit,
    onRemove: (PreferredCompany) -> Unit,
) {
    // Rows are built from the list's indexes, so each rank, move and key action uses the row's
    // current position.
    val c = rxColors
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(14.dp)),
    ) {
        // Dividers go only between rows, never above the first.
        companies.forEachIndexed { i, company ->
            if (i > 0) RxDivider()
            // The row whose id equals flashId gets the light green background; with a null flashId
            // none does.
            Row(
                Modifier.fillMaxWidth().background(if (company.id == flashId) c.greenLt else c.card)
                    .onPreviewKeyEvent { e ->
                        if (e.type != KeyEventType.KeyDown || !e.isAltPressed) return@onPreviewKeyEvent false
                        // Only key-down events with Alt held are handled; Alt plus Up or Down is
                        // consumed even at the list ends, so the arrow does nothing else, while
                        // other keys pass through.
                        when (e.key) {
                            // Moving up from index 0 is skipped, so onMove always gets a valid
                            // target index.
                            Key.DirectionUp -> { if (i > 0) onMove(i, i - 1); true }
                            // Moving down from the last index is skipped.
                            Key.DirectionDown -> { if (i < companies.lastIndex) onMove(i, i + 1); true }
                            else -> false
                        }
                    }
                    .padding(start = 14.dp, end = 6.dp, top = 8.dp, bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The badge shows the 1-based position and turns green only while boostOn is set.
                Box(Modifier.size(26.dp).clip(RoundedCornerShape(8.dp)).background(if (boostOn) c.greenLt else c.paper),
                    contentAlignment = Alignment.Center) {
                    Text("${i + 1}", color = if (boostOn) c.green else c.ink3, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                }
                // The list shows the name through shortCompanyName, while CatalogueRow shows
                // company.name unchanged.
                Text(company.name.shortCompanyName(), Modifier.weight(1f), color = c.ink, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
                // The arrow buttons use the same bounds checks as the Alt shortcuts.
                RxIconButton(Icons.Filled.KeyboardArrowUp, { if (i > 0) onMove(i, i - 1) }, size = 32.dp, iconSize = 18.dp,
                    contentDescription = "Move up")
                RxIconButton(Icons.Filled.KeyboardArrowDown, { if (i < companies.lastIndex) onMove(i, i + 1) }, size = 32.dp,
                    iconSize = 18.dp, contentDescription = "Move down")
                // onRemove gets the company itself rather than its index.
                RxIconButton(Icons.Filled.Close, { onRemove(company) }, size = 32.dp, iconSize = 18.dp, contentDescription = "Remove")
            }
        }
    }
}
