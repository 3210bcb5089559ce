/*
 * Draws the app's navigation chrome in two layouts: a bottom bar for compact widths and a
 * fixed-width side rail for wide ones. Both compare the current route string with each RootTab's
 * screen route to choose the highlighted item. Taps go out through onSelect, and neither
 * composable navigates by itself. The rxCount value becomes a badge on the RX tab only when it is
 * above zero. The rail also shows a logo, an account footer that selects Settings, and a version
 * and site credit line.
 */
package com.tn.rxindexapp.presentation.navigation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexapp.resources.Res
import com.tn.rxindexapp.resources.app_name
import com.tn.rxindexapp.resources.logo_green
import com.tn.rxindexapp.ui.theme.rxColors
import com.tn.rxindexapp.util.appVersionName
import com.tn.rxindexapp.util.openUrl

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * App chrome for the adaptive navigation:
 *  - [RxBottomNav]  — compact: 4 items, active tint, badge on the Rx tab.
 *  - [RxNavRail]    — wide: 232dp sidebar, brand header, account footer linking to Settings,
 *                     and a credit line.
 *
 * Both read the unified [RootTab] model and the theme colors directly.
 */

private val MobileTabOrder =
    listOf(RootTab.HOME, RootTab.INDEX, RootTab.RX, RootTab.SETTINGS)

/**
 * Lays out the MobileTabOrder tabs in a row. Each tab is weighted 1f, so the four share the width
 * equally. Selection is an exact string match against tab.screen.route, so a null route highlights
 * no tab.
 */
@Composable
fun RxBottomNav(
    currentRoute: String?,
    onSelect: (RootTab) -> Unit,
    rxCount: Int,
    modifier: Modifier = Modifier,
) {
    val c = rxColors
    Column(modifier.fillMaxWidth().background(c.bg)) {
        // hairline separator above the bar
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.line))
        // The background comes before the navigation-bar inset padding, so the bar's colour also
        // fills the system inset area. The items themselves sit above that area.
        Row(
            Modifier
                .fillMaxWidth()
                .background(c.bg)
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(bottom = 4.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            for (tab in MobileTabOrder) {
                // Only the RX tab can get a badge. For example, rxCount 3 shows "3", while 0 or a
                // negative count passes null and no badge is drawn.
                BottomNavItem(
                    tab = tab,
                    selected = currentRoute == tab.screen.route,
                    badge = if (tab == RootTab.RX && rxCount > 0) rxCount else null,
                    onClick = { onSelect(tab) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * A single tint, green when selected and ink3 otherwise, colours both the icon and the label so
 * they always change together.
 */
@Composable
private fun BottomNavItem(
    tab: RootTab,
    selected: Boolean,
    badge: Int?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = rxColors
    val tint = if (selected) c.green else c.ink3
    // Passing indication = null removes the ripple and press highlight. The only feedback on a tap
    // is the changed selection.
    Box(
        modifier
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null,
                onClick = onClick,
            )
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // TopEnd applies to both children. The badge's 14dp start padding plus its 16dp size
            // make the box 30dp wide, so the 23dp icon is right-aligned and the circle overlaps
            // its right part.
            Box(contentAlignment = Alignment.TopEnd) {
                Icon(tab.icon, tab.label, modifier = Modifier.size(23.dp), tint = tint)
                if (badge != null) {
                    // A 999dp corner radius on a 16dp square gives a full circle.
                    Box(
                        Modifier
                            .padding(start = 14.dp)
                            .size(16.dp)
                            .clip(RoundedCornerShape(999.dp))
                            .background(c.terra),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            badge.toString(),
                            color = Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
            // A selected label uses bold weight, in addition to the tint, to set it apart.
            Text(
                tab.label,
                color = tint,
                fontSize = 11.5.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            )
        }
    }
}

/* ─────────────────────────── Navigation rail (expanded) ─────────────────────────── */

// Home first, then Prescription, then Drug search.
private val RailMainOrder = listOf(RootTab.HOME, RootTab.RX, RootTab.INDEX)

/**
 * Stacks the logo, the RailMainOrder items, a flexible gap, the account footer and the credit
 * line, in that order, inside a 232dp column.
 */
@Composable
fun RxNavRail(
    currentRoute: String?,
    onSelect: (RootTab) -> Unit,
    rxCount: Int,
    doctorName: String,
    doctorBmdc: String,
    modifier: Modifier = Modifier,
) {
    val c = rxColors
    Column(
        modifier
            .fillMaxHeight()
            .width(232.dp)
            .background(c.paper)
            .padding(horizontal = 14.dp, vertical = 16.dp),
    ) {
        // Brand logo
        Image(
            painterResource(Res.drawable.logo_green),
            contentDescription = stringResource(Res.string.app_name),
            modifier = Modifier.padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 18.dp).height(56.dp),
        )

        // SETTINGS is not in RailMainOrder. In the rail it is reached only through the account
        // footer below.
        for (tab in RailMainOrder) {
            RailItem(
                tab = tab,
                selected = currentRoute == tab.screen.route,
                badge = if (tab == RootTab.RX && rxCount > 0) rxCount else null,
                onClick = { onSelect(tab) },
            )
            // This spacer follows every item, including the last one.
            Spacer(Modifier.height(4.dp))
        }

        // The weighted spacer takes all the leftover height, which pins the footer and credit line
        // to the bottom of the rail.
        Spacer(Modifier.weight(1f))

        // Account footer — tappable → Settings; name ellipsized so it can't collide with the gear.
        val settingsSelected = currentRoute == Screen.Settings.route ||
            currentRoute?.startsWith(Screen.Settings.route + "/") == true
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.line))
        // settingsSelected holds for the Settings route itself or any route under it, such as
        // Settings.route + "/x". Including the "/" in the prefix means a different route that only
        // shares leading characters does not match, and a null route gives false. Clip comes
        // before background so the highlight is rounded. Padding comes after clickable so the
        // padded area also takes taps.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (settingsSelected) c.greenLt else Color.Transparent)
                .clickable { onSelect(RootTab.SETTINGS) }
                .padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Removes the literal prefix "Dr. " (case-sensitive) and uppercases the first
            // remaining character. For example, "Dr. ab" gives "A". An empty name, or one that is
            // exactly "Dr. ", falls back to "D".
            val initial = doctorName.removePrefix("Dr. ").firstOrNull()?.uppercaseChar()?.toString() ?: "D"
            Box(
                Modifier.size(38.dp).clip(RoundedCornerShape(999.dp)).background(c.greenMd),
                contentAlignment = Alignment.Center,
            ) { Text(initial, color = Color.White, fontWeight = FontWeight.Bold) }
            // The weight gives the text column only the width left after the avatar and gear, so
            // long text ellipsizes instead of overlapping the icon.
            Column(Modifier.weight(1f)) {
                Text(
                    doctorName,
                    color = if (settingsSelected) c.green else c.ink,
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    "BMDC $doctorBmdc",
                    color = c.ink2,
                    fontSize = 11.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The null content description marks the gear as decorative. The tappable row is what
            // selects Settings.
            Icon(
                Icons.Filled.Settings,
                null,
                modifier = Modifier.size(18.dp),
                tint = if (settingsSelected) c.green else c.ink3,
            )
        }

        // Credit line — tappable to the site.
        Spacer(Modifier.height(10.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // The version string from appVersionName is followed by a separator dot, and the link
            // text comes next.
            Text("v${appVersionName()} · ", color = c.ink3, fontSize = 10.5.sp)
            // Tapping calls openUrl with the site address. Like the bottom bar items, it shows no
            // ripple.
            Text(
                "www.studio.example",
                modifier = Modifier.clickable(
                    interactionSource = MutableInteractionSource(),
                    indication = null,
                ) { openUrl("https://www.studio.example") },
                color = c.green,
                fontSize = 10.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Renders one rail entry. Longer labels replace tab.label for RX and INDEX only, while the icon's
 * content description still uses tab.label.
 */
@Composable
private fun RailItem(tab: RootTab, selected: Boolean, badge: Int?, onClick: () -> Unit) {
    val c = rxColors
    val railLabel = when (tab) {
        RootTab.RX -> "Prescription"
        RootTab.INDEX -> "Drug search"
        else -> tab.label
    }
    // A selected item is filled green, which is why the icon, text and badge colours below switch
    // to white.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(11.dp))
            .background(if (selected) c.green else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 13.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val fg = if (selected) Color.White else c.ink
        Icon(tab.icon, tab.label, modifier = Modifier.size(20.dp), tint = fg)
        // The weighted label fills the middle of the row, pushing any badge to the right edge.
        Text(
            railLabel,
            modifier = Modifier.weight(1f),
            color = if (selected) Color.White else c.ink,
            fontSize = 14.5.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
        )
        if (badge != null) {
            // On a selected item the badge is translucent white over the green fill. Otherwise it
            // is solid green, so its white digits stay readable.
            Box(
                Modifier
                    .size(20.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (selected) Color.White.copy(alpha = 0.22f) else c.green),
                contentAlignment = Alignment.Center,
            ) {
                Text(badge.toString(), color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
