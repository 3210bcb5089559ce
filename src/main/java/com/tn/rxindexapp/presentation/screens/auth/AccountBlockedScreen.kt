/*
 * Shows a blocked-account notice: a lock badge, a title, the block reason from the doctor session,
 * an explanatory paragraph and two buttons that lead into Settings. The reason is collected from
 * DoctorSessionManager as Compose state, so the text recomposes whenever the session publishes a
 * new value. A full-screen scrolling column holds a centred inner column whose width is capped on
 * expanded layouts. Both buttons go through the local navigation helpers, and the message button
 * depends on the tab switch happening before the feedback route is pushed.
 */
package com.tn.rxindexapp.presentation.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.presentation.navigation.switchToTab
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.theme.rxColors
import org.koin.compose.koinInject

/**
 * Shown when the doctor's account is blocked. The block reason from the session is
 * surfaced here, falling back to a default message when it is missing or blank.
 */
@Composable
fun AccountBlockedScreen(navController: NavController) {
    val c = rxColors
    // Resolved through Koin rather than passed in, so callers only need to supply the
    // NavController.
    val session: DoctorSessionManager = koinInject()
    val reason by session.blockReason.collectAsState()
    // Only affects layout; when true, the inner column is capped at 640dp instead of spanning the
    // screen.
    val wide = rememberIsExpanded()

    // Both actions go through the Settings tab; the feedback form is a sub-route, so we
    // navigate to it after switching tabs.
    fun openSettings() = navController.switchToTab(Screen.Settings.route)
    // Pairs a tab switch with a push, so the feedback screen is opened after Settings has become
    // the active tab.
    fun openSendMessage() {
        openSettings()
        navController.navigate(Screen.SettingsFeedback.route)
    }

    // Scrolling keeps the buttons reachable on short screens or when a long reason wraps over many
    // lines.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(c.bg)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // widthIn comes before fillMaxWidth, so fill stops at the cap. In a 1000dp-wide window the
        // column is 640dp, centred by the outer column, and leaves 592dp for content after 24dp
        // padding on each side. On narrow screens it simply fills the width.
        Column(
            modifier = Modifier
                .then(if (wide) Modifier.widthIn(max = 640.dp) else Modifier)
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(c.redLt),
                contentAlignment = Alignment.Center,
            ) {
                // A null contentDescription keeps accessibility services from announcing the icon,
                // since the title next to it says the same thing.
                Icon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = c.red,
                )
            }
            Spacer(Modifier.height(16.dp))
            Text(
                text = "Account blocked",
                color = c.ink,
                fontSize = 21.sp,
                fontWeight = FontWeight.Bold,
            )
            // Null, empty and whitespace-only reasons such as "  " all fall back to the default
            // sentence. Any other string is shown exactly as the session holds it.
            Text(
                text = reason?.takeIf { it.isNotBlank() } ?: "rxIndex has blocked this account.",
                modifier = Modifier.padding(top = 8.dp),
                color = c.ink2,
                fontSize = 14.sp,
                lineHeight = 20.sp,
                textAlign = TextAlign.Center,
            )
            Text(
                text = "You can't write prescriptions or use the medicine database until " +
                    "rxIndex reviews your account. Upload your BMDC certificate or other " +
                    "supporting documents, then send us a message.",
                modifier = Modifier.padding(top = 12.dp),
                color = c.ink2,
                fontSize = 13.5.sp,
                lineHeight = 19.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(22.dp))
            // Only switches to the Settings tab and pushes no sub-route, so the user lands on the
            // Settings root.
            RxButton(
                text = "Upload documents",
                onClick = { openSettings() },
                modifier = Modifier.fillMaxWidth(),
                kind = RxButtonKind.Primary,
                leadingIcon = Icons.Filled.Badge,
            )
            Spacer(Modifier.height(10.dp))
            // Ends on the feedback screen with Settings already selected, via the tab-then-route
            // order in openSendMessage.
            RxButton(
                text = "Send a message to rxIndex",
                onClick = { openSendMessage() },
                modifier = Modifier.fillMaxWidth(),
                kind = RxButtonKind.Secondary,
                leadingIcon = Icons.AutoMirrored.Filled.Message,
            )
        }
    }
}
